/*
 * Backs a list of registered devices in which each row shows an alias and a registered date and
 * has a delete button wired to a DeleteClickListener. The listener classes reach this adapter's
 * private fields through static accessors. DeleteConfirmListener removes rows from the very list
 * object passed to the constructor, so the caller's list changes as well.
 */
package com.sybenex.mplayer.ui.gate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.DeviceData;

import java.util.List;

import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeviceData> items;
    private final String backupAuthToken;
    private final DeviceDeleteCallback deleteCallback;

    public DeviceListAdapter(
            @NotNull Context context,
            @NotNull List<DeviceData> items,
            @NotNull String backupAuthToken,
            @NotNull DeviceDeleteCallback deviceDeleteCallback) {
        super();
        this.context = context;
        this.items = items;
        this.backupAuthToken = backupAuthToken;
        this.deleteCallback = deviceDeleteCallback;
    }

    /**
     * A recycled row is reused when one is given; otherwise the delete-item layout is inflated.
     * The row is wrapped in a Ref.ObjectRef that is passed to the row's listener.
     */
    private View getItemView(int position, View itemView) {
        Ref.ObjectRef<View> ref = new Ref.ObjectRef<>();

        if (itemView == null) {
            ref.element = Utils.getViewInstance(this.context, R.layout.list_device_delete_item);
        } else {
            ref.element = itemView;
        }

        // A null entry leaves the row unbound, so a recycled row keeps its previous text and
        // listener.
        DeviceData cmd = items.get(position);

        if (cmd != null) {
            TextView aliasView = ref.element.findViewById(R.id.txt_device_delete_item_alias);
            aliasView.setText(cmd.getDeviceAlias());
            TextView dateView = ref.element.findViewById(R.id.txt_device_delete_item_registered_date);
            dateView.setText(Utils.getSimpleFromFullDate(cmd.getRegisteredDate()));
            View deleteButton = ref.element.findViewById(R.id.txt_device_delete_item_delete);
            // A new listener is set on each bind, so a recycled row deletes the device it now
            // shows, not the one it showed before.
            deleteButton.setOnClickListener(new DeleteClickListener(cmd, this, ref));
        }

        View view = ref.element;
        return view;
    }

    public static final String getBackupAuthToken(DeviceListAdapter adapter) {
        return adapter.backupAuthToken;
    }

    public static final Context getContext(DeviceListAdapter adapter) {
        return adapter.context;
    }

    public static final DeviceDeleteCallback getDeleteCallback(DeviceListAdapter adapter) {
        return adapter.deleteCallback;
    }

    /**
     * Returns the stored list itself, so removals through it change what getCount reports.
     */
    public static final List getItems(DeviceListAdapter adapter) {
        return adapter.items;
    }

    /**
     * onDeviceDeleted fires after the user confirms the success dialog, and onDeviceDeleteFailed
     * fires when the delete request fails.
     */
    public interface DeviceDeleteCallback {
        void onDeviceDeleted(@NotNull DeviceData deleted);

        void onDeviceDeleteFailed(@NotNull DeviceData failed);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    @NotNull
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    @NotNull
    public View getView(int position, @Nullable View view, @NotNull ViewGroup parent) {
        return getItemView(position, view);
    }
}
