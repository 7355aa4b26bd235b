/*
 * Android broadcast receiver that passes network change broadcasts to one static callback and
 * debounces bursts. A foreground broadcast that arrives while nothing is being handled sets
 * isHandling, invokes the callback and starts a countdown. The countdown's onFinish clears
 * isHandling, and broadcasts that arrive before then are dropped. All receiver instances share the
 * callback, but each has its own isHandling and timer.
 */
package com.sybenex.mplayer.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sybenex.mplayer.common.CountdownTimer;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.environment.Environment2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    @Nullable
    private static Function0<Unit> onNetworkChangedListener;
    public static final NetworkChangeReceiver.Companion Companion = new NetworkChangeReceiver.Companion();
    /**
     * Held per instance, so two separately registered receivers each invoke the callback once for
     * the same change.
     */
    private boolean isHandling;

    private final CountdownTimer timer;

    public NetworkChangeReceiver() {
        this.timer = new CountdownTimer();
    }

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        LogUtils.d(TAG, "NetworkChangeReceiver");
        LogUtils.d(TAG, "NetworkChangeReceiver received : " + this.isHandling);

        // While the app is in the background, every broadcast is ignored and isHandling is left
        // untouched.
        if (Environment2.INSTANCE.isBackground()) return;

        if (!this.isHandling) {
            this.isHandling = true;
            LogUtils.d(TAG, "NetworkChangeReceiver onNetworkChangedListener is null? : " + (onNetworkChangedListener == null));
            Function0<Unit> listener = onNetworkChangedListener;
            // Read into a local first, so a concurrent setter call cannot set it to null between
            // the check and the invoke.
            if (listener != null) {
                listener.invoke();
            }

            // Ignore further broadcasts until the timer has finished
            this.timer.start((long)3000, (long)1000, new CountdownTimer.CountdownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    NetworkChangeReceiver.this.isHandling = false;
                }
            });
        }
    }

    /**
     * Mirrors a Kotlin companion object; its setter writes the same static field as the static
     * setter below.
     */
    public static final class Companion {
        public final void setOnNetworkChangedListener(@Nullable Function0<Unit> listener) {
            NetworkChangeReceiver.onNetworkChangedListener = listener;
        }

        private Companion() {
        }
    }

    /** The companion's setter, as Kotlin callers reach it. */
    public static void setOnNetworkChangedListener(@Nullable Function0<Unit> listener) {
        onNetworkChangedListener = listener;
    }
}
