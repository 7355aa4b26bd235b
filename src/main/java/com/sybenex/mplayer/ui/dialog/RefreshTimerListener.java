/*
 * Countdown listener that sends a character-info request on each timer tick while time remains;
 * finishing does nothing. With the dialog's Long.MAX_VALUE duration and 10-second interval, this
 * acts as a repeating refresh.
 */
package com.sybenex.mplayer.ui.dialog;

import com.sybenex.mplayer.common.CountdownTimer;

public final class RefreshTimerListener implements CountdownTimer.CountdownListener {
    final RoomInfoRequest roomInfoRequest;

    RefreshTimerListener(RoomInfoRequest roomInfoRequest) {
        this.roomInfoRequest = roomInfoRequest;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A tick reporting no time left sends no request.
        if (millisUntilFinished > 0L) {
            this.roomInfoRequest.requestRoomInfo();
        }
    }
}
