/*
 * Implements press-back-twice-to-exit for one activity: onBackPressed compares the current time
 * with the time of the last hint, shows a short toast of R.string.gate_back_button when more than
 * 2000 ms have passed, and otherwise finishes the activity and cancels that toast.
 */
package com.sybenex.mplayer.common;

import android.app.Activity;
import android.widget.Toast;

import com.sybenex.mplayer.R;

import org.jetbrains.annotations.NotNull;

public final class BackPressExitHandler {

    /**
     * Zero until the first hint, so the first press always falls outside the 2000 ms window.
     */
    private long lastBackPressTime;

    private Toast toast;

    @NotNull private final Activity activity;

    public BackPressExitHandler(@NotNull Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(activity, "activity");

        this.activity = activity;
    }

    private final void showToast() {
        this.toast = Toast.makeText(activity, R.string.gate_back_button, Toast.LENGTH_SHORT);

        Toast toast = this.toast;
        if (toast == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        toast.show();
    }

    // The first press shows a hint; a second press within 2 seconds closes the activity.
    public final void onBackPressed() {
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showToast();
            return;
        }

        if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            this.activity.finish();
            // Set by the hint press, which has to come first for this branch to run.
            Toast toast = this.toast;
            if (toast == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }
            toast.cancel();
        }
    }
}
