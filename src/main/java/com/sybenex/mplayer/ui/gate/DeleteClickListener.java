/*
 * Handles the delete button of one device row. It sends the adapter's backup auth token and the
 * row's device id to AuthApis.registerDevice. The response goes to a DeleteResponseCallback, which
 * reaches the device and adapter back through this listener.
 */
package com.sybenex.mplayer.ui.gate;

import android.view.View;

import com.sybenex.mplayer.model.DeviceData;
import com.sybenex.mplayer.network.AuthApis;

import kotlin.jvm.internal.Ref;

final class DeleteClickListener implements View.OnClickListener {
    final DeviceData device;
    final DeviceListAdapter adapter;
    final Ref.ObjectRef<View> viewRef;

    DeleteClickListener(DeviceData device, DeviceListAdapter adapter, Ref.ObjectRef<View> viewRef) {
        this.device = device;
        this.adapter = adapter;
        this.viewRef = viewRef;
    }

    @Override
    public final void onClick(View view) {
        AuthApis.INSTANCE.registerDevice(
                DeviceListAdapter.getBackupAuthToken(adapter),
                device.getDeviceId(),
                new DeleteResponseCallback(this)
        );
    }
}
