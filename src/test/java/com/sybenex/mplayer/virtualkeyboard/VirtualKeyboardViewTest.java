/*
 * Checks, under Robolectric with a real activity as its context, how the virtual keyboard view
 * turns taps into held-key reports: each key is found by its tag, the view two levels above it is
 * clicked, and every listener call is recorded as its key codes joined by underscores.
 */
package com.sybenex.mplayer.virtualkeyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualKeyboardViewTest {

    // A tap holds a key and a second tap frees it; at most two keys are held, and the listener
    // gets the held keys' codes in the order they were picked.
    @Test
    public void reportsHeldKeys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualKeyboardView keyboard = new VirtualKeyboardView(activity);
        List<String> reports = new ArrayList<>();
        keyboard.setInputListener(keys -> {
            StringBuilder codes = new StringBuilder();
            for (VirtualKey key : keys) codes.append(codes.length() > 0 ? "_" : "").append(key.getKeyCode());
            reports.add(codes.toString());
            return Unit.INSTANCE;
        });
        // Tapping x while ctrl and c are held yields no report, so four taps give three reports:
        // ctrl, ctrl_c, then c once ctrl is freed.
        for (String code : new String[]{"ctrl", "c", "x", "ctrl"}) {
            ((View) keyboard.findViewWithTag(code).getParent().getParent()).performClick();
        }
        assertEquals(Arrays.asList("ctrl", "ctrl_c", "c"), reports);
    }
}
