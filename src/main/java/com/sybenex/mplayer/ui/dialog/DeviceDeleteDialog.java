/*
 * Lists a user's registered devices so that one can be removed when the device limit is reached,
 * and reports the outcome through a DeviceDeleteCallback. The constructor builds the whole list: a
 * header, a footer showing the limit, and a DeviceListAdapter. The adapter gets the devices and
 * the backup auth token and calls back on each delete attempt. A successful delete or the cancel
 * button notifies the callback and dismisses the dialog, while a failed delete shows an alert and
 * leaves this dialog open.
 */
package com.sybenex.mplayer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.b1uec0in.josaformatter.KoreanUtils;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.ResourceIds.ViewIds;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.DeviceData;
import com.sybenex.mplayer.model.DeviceListData;
import com.sybenex.mplayer.ui.dialog.base.BaseNormalDialog;
import com.sybenex.mplayer.ui.gate.DeviceListAdapter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DeviceDeleteDialog extends BaseNormalDialog {
    public interface DeviceDeleteCallback {
        void onDeleteCancelled();

        void onDeleteConfirmed();
    }

    public static final class DeviceDeleteDialogCompanion {
        private DeviceDeleteDialogCompanion() {
        }
    }

    public static final DeviceDeleteDialogCompanion Companion = new DeviceDeleteDialogCompanion();
    private static final String TAG = DeviceDeleteDialog.class.getSimpleName();
    /**
     * Held for the adapter and cancel listeners, which read it through getDeleteCallback.
     */
    private final DeviceDeleteCallback deleteCallback;

    public DeviceDeleteDialog(@NotNull Context context, @NotNull final DeviceListData deviceListData, @NotNull String backupAuthToken, @NotNull DeviceDeleteCallback deviceDeleteCallback) {
        super(context);
        this.deleteCallback = deviceDeleteCallback;
        setContentView(R.layout.dialog_device_delete);
        // The context must be an Activity, since it is cast here to inflate the header and footer;
        // any other context throws ClassCastException.
        Activity activity = (Activity) context;
        View headerView = Utils.getViewInstance(activity, R.layout.list_device_delete_header);
        View footerView = Utils.getViewInstance(activity, R.layout.list_device_delete_footer);
        TextView limitText = (TextView) footerView.findViewById(R.id.txt_device_limit);
        String string = context.getString(R.string.backup_auth_device_limit_notice);
        // The limit is passed twice so the notice string can place it in two spots; with a limit
        // of 3, both placeholders get 3.
        Object[] args = {deviceListData.getLimit(), deviceListData.getLimit()};
        String message = String.format(string, Arrays.copyOf(args, args.length));
        limitText.setText((CharSequence) message);
        ListView deviceList = (ListView) findViewById(ViewIds.list_device_delete);
        List<DeviceData> devices = deviceListData.getDevices();
        DeviceListAdapter.DeviceDeleteCallback adapterCallback = new DeviceListAdapter.DeviceDeleteCallback() {
            @Override
            public void onDeviceDeleted(@NotNull DeviceData deviceData) {
                // The callback is told before dismiss, and only after the adapter reports that the
                // device was deleted.
                getDeleteCallback(DeviceDeleteDialog.this).onDeleteConfirmed();
                DeviceDeleteDialog.this.dismiss();
            }

            @Override
            public void onDeviceDeleteFailed(@NotNull DeviceData deviceData) {
                // The failure alert has only a confirm button, and this dialog stays open
                // underneath, so the list remains available for another choice or for cancel.
                CommonAlertDialog dialog = new CommonAlertDialog(context);
                String s1 = KoreanUtils.format(context.getString(R.string.backup_auth_delete_fail), deviceData.getDeviceAlias());
                dialog.setContentText(s1);
                String string1 = context.getString(R.string.word_confirm);
                dialog.setPositiveText(string1);
                dialog.show();
            }
        };
        deviceList.setAdapter((ListAdapter) new DeviceListAdapter(context, devices, backupAuthToken, adapterCallback));
        ((ListView) findViewById(ViewIds.list_device_delete)).addHeaderView(headerView);
        ((ListView) findViewById(ViewIds.list_device_delete)).addFooterView(footerView);
        ((Button) findViewById(ViewIds.btn_negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cancel notifies the callback before dismissing, and this listener makes no
                // delete request.
                getDeleteCallback(DeviceDeleteDialog.this).onDeleteCancelled();
                DeviceDeleteDialog.this.dismiss();
            }
        });
    }

    public static final DeviceDeleteCallback getDeleteCallback(DeviceDeleteDialog dialog) {
        return dialog.deleteCallback;
    }
}
