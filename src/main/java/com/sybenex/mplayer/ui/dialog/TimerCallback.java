/*
 * Countdown listener that writes the remaining time into one TextView as formatted whole seconds.
 * It writes the time-over text when the count reaches zero or the countdown finishes.
 */
package com.sybenex.mplayer.ui.dialog;

import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.CountdownTimer;
import com.sybenex.mplayer.common.utils.Utils;

public final class TimerCallback implements CountdownTimer.CountdownListener {
    final TextView view;

    TimerCallback(TextView view) {
        this.view = view;
    }

    @Override
    public void onTick(long l) {
        if (l > 0) {
            // Integer division, so 179500 shows as 179 seconds.
            view.setText(Utils.toCountdownFormat(l / 1000));
        } else {
            view.setText(R.string.phone_auth_timeover);
        }
    }

    @Override
    public void onFinish() {
        view.setText(R.string.phone_auth_timeover);
    }
}
