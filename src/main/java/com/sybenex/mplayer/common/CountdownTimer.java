/*
 * Counts down on the Handler of the thread that built it: start cancels any running countdown,
 * stores duration, step and listener, and posts tickRunnable, which reports the remaining time,
 * subtracts the step and reposts itself until the time is 0 or less, then calls onFinish and stop.
 */
package com.sybenex.mplayer.common;

import android.os.Handler;

import org.jetbrains.annotations.NotNull;

public final class CountdownTimer {

    private long remainingMillis;

    private long intervalMillis;

    private CountdownListener listener;

    private final Handler handler = new Handler();

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainingMillis > 0) {
                if (listener != null) {
                    listener.onTick(remainingMillis);
                }

                // With start(3000, 1000), onTick gets 3000, 2000 and 1000 a second apart, then
                // onFinish comes; a duration of 0 goes straight to onFinish.
                remainingMillis -= intervalMillis;
                handler.postDelayed(this, intervalMillis);
            } else {
                if (listener != null) {
                    listener.onFinish();
                }

                stop();
            }
        }
    };

    public final void stop() {
        handler.removeCallbacks(tickRunnable);
    }

    public final void start(long millisInFuture, long countdownInterval, @NotNull CountdownListener listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");

        stop();

        this.remainingMillis = millisInFuture;
        this.intervalMillis = countdownInterval;
        this.listener = listener;

        handler.post(tickRunnable);
    }

    public interface CountdownListener {

        void onTick(long millisUntilFinished);

        void onFinish();

    }
}
