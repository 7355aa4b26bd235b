/*
 * Exercises YetiController on a 2000x1000 screen and checks what it reports to its listeners. The
 * controller helper configures a controller for game "lin2" and lays it out, and every listener it
 * installs appends to the shared events list. Each test looks up key views by class and label,
 * sends synthetic touches straight to them, and compares the whole ordered events list. The first
 * test also expects a dragged key's position to carry over to a second controller built from the
 * same preset. The second test drives edit mode and the customizing keyboard, then checks the code
 * sent by the key it added.
 */
package com.sybenex.mplayer.ui.custom.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenex.mplayer.common.KeyButtonLayout;
import com.sybenex.mplayer.ui.custom.MovableFrameLayout;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2000dp-h1000dp")
public class YetiControllerTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh activity
     * and an empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds, in arrival order, key codes from the key listener, JoypadFourWayListener method names
     * and "edit true"/"edit false" from the edit-mode listener; assertions compare the whole list,
     * so any extra or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    // The controller as StreamingActivity sets it up for lin2, laid out on the 2000x1000 screen.
    private YetiController controller(String preset) {
        YetiController controller = new YetiController(activity, null);
        activity.setContentView(controller);
        controller.setGameCode("lin2");
        controller.loadPreset(preset);
        controller.setVirtualStickThreshold(0.5f);
        controller.setJoypadEnable(true);
        // A dynamic proxy records the name of whichever JoypadFourWayListener method is called,
        // without implementing each method; the handler returns add's Boolean, which the proxy
        // discards for void methods.
        controller.setJoypadFourWayListener((JoypadFourWayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JoypadFourWayListener.class}, (proxy, method, args) -> events.add(method.getName())));
        controller.setEditModeOnOffListener(edit -> {
            events.add("edit " + edit);
            return Unit.INSTANCE;
        });
        controller.initialize();
        // The cast gives the lambda the Kotlin Function3 type the setter takes; the listener gets
        // the code and touch coordinates, and only the code is recorded.
        controller.setOnKeyListener((kotlin.jvm.functions.Function3<String, Float, Float, Unit>) (code, x, y) -> {
            events.add(code);
            return Unit.INSTANCE;
        });
        // Measuring and laying out after initialize gives the children real bounds, so touches at
        // view-local coordinates hit them and getX returns laid-out positions.
        layout(controller);
        return controller;
    }

    private static void layout(View view) {
        // EXACTLY specs force 2000x1000 pixels whatever the parent, matching the w2000dp-h1000dp
        // qualifier at Robolectric's default density.
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 1000);
    }

    private static void touch(View view, int action, float x, float y) {
        // Touches are dispatched to the target view itself, so x and y are in that view's own
        // coordinates; down time, event time and meta state are all zero.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Looks only at direct children: returns the first one of the given type whose first child is
     * a TextView with exactly the given text, or any first child when text is null, and null when
     * none matches; the cast assumes type is a ViewGroup subclass.
     */
    private static View child(ViewGroup parent, Class<?> type, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            View first = type.isInstance(child) ? ((ViewGroup) child).getChildAt(0) : null;
            if (first != null && (text == null || first instanceof TextView && text.equals(((TextView) first).getText().toString()))) return child;
        }
        return null;
    }

    // The game's keys and joypad show and report presses and directions; a long press starts edit
    // mode, a key dragged there stays where it was left, for the next controller too.
    @Test
    public void showsPresetReportsInputAndKeepsEditedLayout() {
        YetiController controller = controller("lin210");
        View window = new View(activity);
        layout(window);
        // Swaps in lin2's buttons computed against a 2000x1000 window, then lays out again because
        // the new key views start without bounds.
        controller.setButtons(new KeyButtonLayout(activity, window).getButtonsForGame("lin2"));
        layout(controller);
        View altM = child(controller, MovableFrameLayout.class, "Alt+M");
        assertNotNull(child(controller, MovableFrameLayout.class, "ESC"));
        // A quick tap with no looper time in between counts as a press, recorded as "alt_m".
        touch(altM, MotionEvent.ACTION_DOWN, 5, 5);
        touch(altM, MotionEvent.ACTION_UP, 5, 5);
        VirtualStick stick = ((VirtualStickGroup) child(controller, VirtualStickGroup.class, null)).getVirtualStick();
        // The stick gesture starts at the top edge, horizontally centred, and moves to one pixel
        // above the centre; with the 0.5 threshold the test expects one "onUp" during the move and
        // "onNone" on release.
        touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0);
        touch(stick, MotionEvent.ACTION_MOVE, stick.getWidth() / 2f, stick.getHeight() / 2f - 1);
        touch(stick, MotionEvent.ACTION_UP, stick.getWidth() / 2f, 0);
        assertEquals(Arrays.asList("alt_m", "onUp", "onNone"), events);

        touch(altM, MotionEvent.ACTION_DOWN, 5, 5);
        // Advancing the main looper by one second while the key is held makes this a long press,
        // which turns edit mode on ("edit true").
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(altM, MotionEvent.ACTION_UP, 5, 5);
        float x = altM.getX();
        // In edit mode a drag from (0,0) to (300,200) moves the key instead of pressing it, so x
        // grows by exactly 300 and no key code is recorded.
        touch(altM, MotionEvent.ACTION_DOWN, 0, 0);
        touch(altM, MotionEvent.ACTION_MOVE, 300, 200);
        touch(altM, MotionEvent.ACTION_UP, 300, 200);
        assertEquals(x + 300, altM.getX(), 0f);
        // Leaving edit mode adds "edit false"; the tap, stick and drag add nothing more, so the
        // list ends with the two edit events.
        controller.applyEditMode(false);
        assertEquals(Arrays.asList("alt_m", "onUp", "onNone", "edit true", "edit false"), events);

        // The second controller replaces the first as the content view; its Alt+M key must start
        // at the first one's dragged x and y.
        View kept = child(controller("lin210"), MovableFrameLayout.class, "Alt+M");
        assertEquals(x + 300, kept.getX(), 0f);
        assertEquals(altM.getY(), kept.getY(), 0f);
    }

    // In edit mode, customizing opens the PC keyboard: at most two keys are held, and the pair
    // becomes a new key of the controller that sends both as one code.
    @Test
    public void customizingAddsTheKeysPickedOnTheKeyboard() {
        YetiController controller = controller("lin211");
        controller.applyEditMode(true);
        // The key list after the three taps below shows the third key is not added: at most two
        // keys are held.
        click(controller, "Add key");
        assertTrue(controller.isCustomizingMode());
        // The clickable element is the tagged view's grandparent; clicks go ctrl, c, x, and the
        // result is Ctrl+C.
        for (String code : new String[]{"ctrl", "c", "x"}) {
            ((View) controller.findViewWithTag(code).getParent().getParent()).performClick();
        }
        click(controller, "Add");
        assertFalse(controller.isCustomizingMode());
        controller.applyEditMode(false);
        View key = child(controller, MovableFrameLayout.class, "Ctrl+C");
        touch(key, MotionEvent.ACTION_DOWN, 5, 5);
        touch(key, MotionEvent.ACTION_UP, 5, 5);
        // The key added by customizing is labelled "Ctrl+C" and reports "ctrl_c" as its code.
        assertEquals("ctrl_c", events.get(events.size() - 1));
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so "Add" would also find "Add
        // key"; the equality check below keeps only exact labels. Every match is cast to TextView.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (((TextView) view).getText().toString().equals(text)) view.performClick();
    }
}
