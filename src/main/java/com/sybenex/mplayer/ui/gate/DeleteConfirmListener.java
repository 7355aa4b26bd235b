/*
 * Runs when the user presses the positive button of the dialog shown after a successful delete
 * request. It closes the dialog, tells the adapter's delete callback, removes the device from the
 * adapter's list and redraws the list.
 */
package com.sybenex.mplayer.ui.gate;

import android.text.SpannableString;
import android.view.View;

import com.sybenex.mplayer.ui.dialog.ConfirmDialog;

final class DeleteConfirmListener implements View.OnClickListener {

    final ConfirmDialog dialog;
    final DeleteResponseCallback callback;
    final SpannableString spannable;

    DeleteConfirmListener(ConfirmDialog dialog, DeleteResponseCallback callback, SpannableString spannable) {
        this.dialog = dialog;
        this.callback = callback;
        this.spannable = spannable;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The callback runs before the removal, so the list still holds the device when it is
        // called; List.remove then drops only the first equal entry.
        DeviceListAdapter.getDeleteCallback(callback.clickListener.adapter).onDeviceDeleted(callback.clickListener.device);
        DeviceListAdapter.getItems(callback.clickListener.adapter).remove(callback.clickListener.device);
        callback.clickListener.adapter.notifyDataSetChanged();
    }
}
