/*
 * Shows the user's registered devices in a full-screen list and relays edits made in that list to
 * a DeviceManageListener. The constructor builds the whole UI in order: title, close icon, a
 * footer stating the device limit, the list with its DeviceDetailAdapter, the count header, and
 * finally the devices themselves. The adapter's callbacks are the only path back out. A deletion
 * of this phone's own device or an alias change on it goes to the listener, and any deletion
 * refreshes the count header.
 */
package com.sybenex.mplayer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenex.android.mop.NcSecondaryAuth;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.ViewIds;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.DeviceData;
import com.sybenex.mplayer.model.DeviceListData;
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenDialog;
import com.sybenex.mplayer.ui.gate.DeviceDetailAdapter;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * My디바이스 > 사용자가 가진 디바이스 목록을 리스트로 보여주고 관리할 수 있는 다이얼로그
 */
public final class DeviceManageDialog extends BaseFullscreenDialog {

    /**
     * Row adapter for the device list; its callbacks capture the constructor's deviceListData and
     * the listener.
     */
    @NotNull
    private final DeviceDetailAdapter adapter;
    private final DeviceManageListener deviceUpdateListener;

    private static final String TAG = DeviceManageDialog.class.getSimpleName();

    public DeviceManageDialog(@NotNull Context context, @NotNull DeviceListData deviceListData, @NotNull DeviceManageListener myDeviceUpdateListener) {
        super(context, R.style.FullScreenDialogStyleNoAnimation);

        deviceUpdateListener = myDeviceUpdateListener;

        adapter = new DeviceDetailAdapter(context, new DeviceDetailAdapter.DeviceChangedListener() {
            @Override
            public void onSelfDeleted() {
                //본인의 디바이스 정보를 삭제한 경우, 리스너에 전달
                deviceUpdateListener.onMyDeviceDeleted();
            }

            @Override
            public void onAliasChanged(@NotNull DeviceData deviceData) {
                //디바이스 별칭 편집이 일어났고, 편집된 것이 현재 스마트폰의 것이면 리스너에 별칭 전달
                if (StringsKt.equals(deviceData.getDeviceId(), NcSecondaryAuth.getDeviceId(), true)){
                    deviceUpdateListener.onMyDeviceAliasChanged(deviceData.getDeviceAlias());
				}
            }

            @Override
            public void onDeviceDeleted(@NotNull DeviceData deviceData) {
                //디바이스 삭제가 일어났으며, 그 이후 디바이스 개수 갱신
                updateDeviceCount(deviceListData.getDevices().size());
            }
        });

        // The content view must be set before the findViewById calls below, or they have no views
        // to find.
        setContentView(R.layout.dialog_device_manage);

        setDialogTitle(context.getString(R.string.word_register_device));

        ((ImageButton) findViewById(ViewIds.btn_dialog_close)).setImageResource(R.drawable.btn_close);

        LinearLayout container = (LinearLayout) findViewById(ViewIds.container);
        container.setVisibility(View.VISIBLE);

        // Casts the context to Activity, so the dialog must be built with an Activity context or a
        // ClassCastException is thrown here.
        final View footer = Utils.getViewInstance((Activity) context, R.layout.list_device_manage_item_footer);
        TextView txtDeviceLimit = (TextView)footer.findViewById(R.id.footer_device_limit);
        // The limit is passed twice to fill two placeholders in the notice string.
        txtDeviceLimit.setText(String.format(context.getString(R.string.backup_auth_device_limit_notice),
                                            deviceListData.getLimit(), deviceListData.getLimit()));

        ListView listView = (ListView) findViewById(ViewIds.list_device_manage);
        listView.setAdapter(adapter);
        ((ListView) findViewById(ViewIds.list_device_manage)).addFooterView(footer);

        // Fills the count header before the adapter receives the devices.
        updateDeviceCount(deviceListData.getDevices().size());

        adapter.setDevices(deviceListData.getDevices());
    }

    /**
     * Formats the count into the registered-count text; it runs once at construction and again
     * after each deletion callback.
     */
    private void updateDeviceCount(int count) {
        TextView txtDeviceCount = (TextView) findViewById(ViewIds.txt_device_count);
        txtDeviceCount.setText(String.format(context.getString(R.string.backup_auth_registered_count), count));
    }


    public interface DeviceManageListener {
        void onMyDeviceDeleted();
        void onMyDeviceAliasChanged(@NotNull String deviceAlias);
    }
}
