/*
 * Positive-button handler for the delete confirmation dialog: it closes the dialog, removes the
 * device from the adapter's live list, redraws the list and then reports the deletion to the
 * adapter's listener.
 */
package com.sybenex.mplayer.ui.gate;

import android.text.SpannableString;
import android.view.View;

import com.sybenex.mplayer.model.DeviceData;
import com.sybenex.mplayer.ui.dialog.ConfirmDialog;

final class ConfirmDeleteListener implements View.OnClickListener {

    private final ConfirmDialog dialog;
    private final DeviceManageAdapter adapter;
    private final SpannableString message;
    private final DeviceData item;

    ConfirmDeleteListener(ConfirmDialog confirmDialog, DeviceManageAdapter deviceManageAdapter, SpannableString spannableString, DeviceData deviceData) {
        this.dialog = confirmDialog;
        this.adapter = deviceManageAdapter;
        this.message = spannableString;
        this.item = deviceData;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // List.remove matches by equals; if the item is no longer present nothing is removed, yet
        // the listener is still told below.
        DeviceManageAdapter.getItems(this.adapter).remove(this.item);
        this.adapter.notifyDataSetChanged();
        DeviceManageAdapter.getListener(this.adapter).onDeviceDeleted(this.item);
    }
}
