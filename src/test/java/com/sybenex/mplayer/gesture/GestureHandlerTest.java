/*
 * Feeds made-up MotionEvents into GestureHandler.onTouch and checks which listener callbacks each
 * finger sequence produces. A dynamic proxy acts as the listener and logs the name of every method
 * called on it into calls. gesture clears that log, runs one sequence and returns a copy of it.
 * Sequences that should count as movement call later, which moves the clock 150 ms forward between
 * the touch-downs and the moves.
 */
package com.sybenex.mplayer.gesture;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GestureHandlerTest {
    private final List<String> calls = new ArrayList<>();
    private final GestureHandler handler = new GestureHandler();

    {
        // Every listener method returns null here, which works only for methods with a void or
        // object result; a method returning a primitive would throw when called.
        handler.setGestureListener((GestureHandler.GestureListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FingerGestureDetector.GestureListener.class}, (proxy, method, args) -> {
                    // onGestureIdle is left out of the log, so the expected lists hold only the
                    // recognized gestures.
                    if (!method.getName().equals("onGestureIdle")) calls.add(method.getName());
                    return null;
                }));
    }

    // action for the last of the given pointers, at (x, y) pairs
    private void touch(int action, float... xy) {
        // Coordinates come as x, y pairs, so n is the pointer count, and each pointer's id is its
        // index, 0 to n - 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // A pointer down or up carries the index of the changed pointer in the action's index
        // bits. Here that is always the last one, n - 1; ACTION_POINTER_DOWN with two pointers
        // carries index 1.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // Down time and event time are both the current uptime, so events sent after later() carry
        // a time 150 ms after the down.
        long now = SystemClock.uptimeMillis();
        // No view is passed; the handler gets the event directly.
        handler.onTouch(null, MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    private void later() {
        // Moves Robolectric's SystemClock forward by 150 ms, so every event sent afterwards
        // carries a later uptime.
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
    }

    private List<String> gesture(Runnable fingers) {
        // calls is shared by every sequence in the test, so it is cleared first and a copy is
        // returned before the next gesture reuses it.
        calls.clear();
        fingers.run();
        return new ArrayList<>(calls);
    }

    // One to three fingers: taps are clicks, drags report moves then a release, a spread of two
    // fingers is a pinch, three fingers moving up turn the wheel; lifting the last fingers after
    // the first adds nothing.
    @Test
    public void classifiesGesturesOfOneToThreeFingers() {
        // A down and an up at the same point, with no time between them, is a left click.
        assertEquals(Arrays.asList("onLeftClick"), gesture(() -> {
            touch(MotionEvent.ACTION_DOWN, 10, 10);
            touch(MotionEvent.ACTION_UP, 10, 10);
        }));
        // A 50 px move along x, 150 ms after the down, and then an up.
        assertEquals(Arrays.asList("onOneFingerMove", "onOneFingerRelease"), gesture(() -> {
            touch(MotionEvent.ACTION_DOWN, 10, 10);
            later();
            touch(MotionEvent.ACTION_MOVE, 60, 10);
            touch(MotionEvent.ACTION_UP, 60, 10);
        }));
        // Two fingers 100 px apart, lifted without moving, make a right click; the final ACTION_UP
        // adds nothing.
        assertEquals(Arrays.asList("onRightClick"), gesture(() -> {
            touch(MotionEvent.ACTION_DOWN, 10, 10);
            touch(MotionEvent.ACTION_POINTER_DOWN, 10, 10, 110, 10);
            touch(MotionEvent.ACTION_POINTER_UP, 10, 10, 110, 10);
            touch(MotionEvent.ACTION_UP, 10, 10);
        }));
        // The gap between the fingers grows from 100 to 200 px, which is reported as pinch
        // progress and then an end.
        assertEquals(Arrays.asList("onPinchProgress", "onPinchEnd"), gesture(() -> {
            touch(MotionEvent.ACTION_DOWN, 10, 10);
            touch(MotionEvent.ACTION_POINTER_DOWN, 10, 10, 110, 10);
            later();
            touch(MotionEvent.ACTION_MOVE, 10, 10, 210, 10);
            touch(MotionEvent.ACTION_POINTER_UP, 10, 10, 210, 10);
            touch(MotionEvent.ACTION_UP, 10, 10);
        }));
        // Both fingers move by the same (20, 30) and keep their 100 px gap, so this is a drag
        // rather than a pinch. The release comes when one finger lifts.
        assertEquals(Arrays.asList("onTwoFingerDrag", "onTwoFingerRelease"), gesture(() -> {
            touch(MotionEvent.ACTION_DOWN, 10, 10);
            touch(MotionEvent.ACTION_POINTER_DOWN, 10, 10, 110, 10);
            later();
            touch(MotionEvent.ACTION_MOVE, 30, 40, 130, 40);
            touch(MotionEvent.ACTION_POINTER_UP, 30, 40, 130, 40);
        }));
        // Three fingers move up together, y going from 100 to 90 to 60 in two move events; the log
        // holds one scroll and then a release when a finger lifts.
        assertEquals(Arrays.asList("onWheelScroll", "onWheelRelease"), gesture(() -> {
            touch(MotionEvent.ACTION_DOWN, 10, 100);
            touch(MotionEvent.ACTION_POINTER_DOWN, 10, 100, 60, 100);
            touch(MotionEvent.ACTION_POINTER_DOWN, 10, 100, 60, 100, 110, 100);
            later();
            touch(MotionEvent.ACTION_MOVE, 10, 90, 60, 90, 110, 90);
            touch(MotionEvent.ACTION_MOVE, 10, 60, 60, 60, 110, 60);
            touch(MotionEvent.ACTION_POINTER_UP, 10, 60, 60, 60, 110, 60);
        }));
        // Three fingers go down and one lifts, with no movement and no time passing, which is a
        // wheel click.
        assertEquals(Arrays.asList("onWheelClick"), gesture(() -> {
            touch(MotionEvent.ACTION_DOWN, 10, 100);
            touch(MotionEvent.ACTION_POINTER_DOWN, 10, 100, 60, 100);
            touch(MotionEvent.ACTION_POINTER_DOWN, 10, 100, 60, 100, 110, 100);
            touch(MotionEvent.ACTION_POINTER_UP, 10, 100, 60, 100, 110, 100);
        }));
    }
}
