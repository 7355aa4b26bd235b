/*
 * Runs as a JUnit test only so that Robolectric can host the app: one method walks the launch
 * chain, and two static helpers render and list the screen it reaches. The wait per screen and the
 * screenshot path come from the system properties start.wait.seconds and start.screenshot.
 */
package com.sybenex.mplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: Robolectric as the app's host. It starts the manifest's launcher,
 * follows the activities that each screen starts, then saves a PNG of the screen it reaches
 * (target/screen.png) and prints that screen's text. Not one of the tests (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no launcher intent there is nothing to start, so the run ends with a message rather
        // than failing.
        if (intent == null) {
            System.out.println("The manifest names no launcher activity yet.");
            return;
        }
        Activity activity = null;
        // At most 10 hops, so activities that keep starting each other cannot loop forever; the
        // loop stops early when a screen starts nothing.
        for (int i = 0; i < 10 && intent != null; i++) {
            // asSubclass throws if the intent's target class is not an Activity.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(next, intent).setup().get();
            // Runs queued main-thread work for up to start.wait.seconds (default 5), so delayed
            // starts and dialogs happen before checking for the next activity.
            ShadowLooper.idleMainLooper(Long.getLong("start.wait.seconds", 5), java.util.concurrent.TimeUnit.SECONDS);
            // A null here ends the loop, leaving activity as the last screen reached.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // A dialog still showing covers the activity, so its decor view is captured instead; the
        // printed name adds the dialog's class only in that case.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + (root == activity.getWindow().getDecorView() ? "" : " with " + dialog.getClass().getName()));
        save(root, System.getProperty("start.screenshot", "target/screen.png"));
        print(root);
    }

    private static void save(View root, String path) throws Exception {
        // A view never laid out reports 0; 1080 by 1920 is used then so createBitmap gets positive
        // sizes.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new java.io.File(path).getAbsolutePath());
    }

    private static void print(View view) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Non-empty text is printed depth first in child order, so the output follows the layout
        // tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
