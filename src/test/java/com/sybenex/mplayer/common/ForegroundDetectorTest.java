/*
 * Checks ForegroundDetector's listener against Robolectric activity lifecycles by recording each
 * callback as a string and comparing the whole sequence.
 */
package com.sybenex.mplayer.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundDetectorTest {
    // The app is in the foreground from its first started activity until its last one stops; a
    // move between activities or a rotation is no transition.
    @Test
    public void reportsForegroundAndBackground() {
        List<String> events = new ArrayList<>();
        ForegroundDetector.Companion.with(RuntimeEnvironment.getApplication()).addForegroundListener(new ForegroundDetector.AppForegroundListener() {
            @Override
            public void onBecameForeground() {
                events.add("foreground");
            }

            @Override
            public void onBecameBackground() {
                events.add("background");
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity is still started when the first stops, and recreating it passes
        // through stop and start again; neither step may report background.
        first.pause().stop();
        second.recreate();
        // Only the first setup has reported anything: foreground.
        assertEquals(1, events.size());
        // Both activities are now stopped, so this stop reports background.
        second.pause().stop();
        // Starting the first activity again from nothing started is a fresh foreground, which
        // makes three events in all.
        first.start();
        assertEquals(Arrays.asList("foreground", "background", "foreground"), events);
    }
}
