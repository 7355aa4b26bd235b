/*
 * When its dialog is dismissed, resets the pending click position and pending view id kept by
 * DeviceDetailAdapter to null; the shared INSTANCE holds no state.
 */
package com.sybenex.mplayer.ui.gate;

import android.content.DialogInterface;

final class ResetOnDismissListener implements DialogInterface.OnDismissListener {
    public static final ResetOnDismissListener INSTANCE = new ResetOnDismissListener();

    @Override
    public final void onDismiss(DialogInterface it) {
        DeviceDetailAdapter.setPendingClickPosition((Integer) null);
        DeviceDetailAdapter.setPendingViewId((Integer) null);
    }
}
