/*
 * Runs the dialog's shared RoomInfoRequest on each tap of the refresh button, asking for fresh
 * character info at once instead of waiting for the timer.
 */
package com.sybenex.mplayer.ui.dialog;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final RoomInfoRequest roomInfoRequest;

    RefreshClickListener(RoomInfoRequest roomInfoRequest) {
        this.roomInfoRequest = roomInfoRequest;
    }

    @Override
    public final void onClick(View view) {
        this.roomInfoRequest.requestRoomInfo();
    }
}
