/*
 * Opens a name-edit dialog prefilled with the device's current agent and app aliases. When the
 * dialog returns new aliases, YetiClient.getSecurityCodeWithChallenge is called with both device
 * ids and the new aliases. Only on a success message are the aliases written to the item, the list
 * redrawn and the adapter's listener told; on an error an error dialog is shown under the rename
 * error domain and the item keeps its old names.
 */
package com.sybenex.mplayer.ui.gate;

import android.content.Context;
import android.view.View;

import com.sybenex.mplayer.common.ErrorCodes;
import com.sybenex.mplayer.model.DeviceData;
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog;
import com.sybenex.mplayer.ui.dialog.NameEditDialog;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

final class RenameClickListener implements View.OnClickListener {

    private final DeviceData item;
    private final DeviceManageAdapter adapter;

    RenameClickListener(DeviceData deviceData, DeviceManageAdapter deviceManageAdapter) {
        this.item = deviceData;
        this.adapter = deviceManageAdapter;
    }

    @Override
    public final void onClick(View view) {
        Object companion = NameEditDialog.Companion;

        Context context = DeviceManageAdapter.getContext(this.adapter);

        // Called by the dialog with the newly entered agent and app aliases
        class RenameCallback implements Function2<String, String, Unit> {

            @Override
            public Unit invoke(String agentAlias, String appAlias) {
                rename(agentAlias, appAlias);
                return Unit.INSTANCE;
            }

            public final void rename(@NotNull final String agentAlias, @NotNull final String appAlias) {
                // The aliases are captured as final locals so the asynchronous listener applies
                // exactly the values the user entered.
                YetiClient.getSecurityCodeWithChallenge(item.getDeviceId(), agentAlias, item.getAppDeviceId(), appAlias, new MessageListener() {
                    @Override
                    public void handleEvent(@NotNull ErrorData2 error) {
                        CommonErrorDialog.Companion.showYetiErrorDialog(DeviceManageAdapter.getContext(adapter),
                                ErrorCodes.getRenameDeviceErrorDomain(), error);
                    }

                    @Override
                    public void handleMessage(@NotNull JSONObject result) {
                        // Aliases are set before notifyDataSetChanged so the redraw shows the new
                        // names; the result JSON is not read.
                        item.setDeviceAlias(agentAlias);
                        item.setAppDeviceAlias(appAlias);
                        adapter.notifyDataSetChanged();
                        DeviceManageAdapter.getListener(adapter).onDeviceRenamed(item);
                    }
                });
            }
        }

        String deviceAlias = this.item.getDeviceAlias();
        String appDeviceAlias = this.item.getAppDeviceAlias();
        Function2<String, String, Unit> callback = new RenameCallback();
        // The dialog receives the current aliases as initial values and calls back through
        // RenameCallback.invoke.
        NameEditDialog dialog = new NameEditDialog(context, deviceAlias, appDeviceAlias, callback);
        dialog.show();
    }
}
