/*
 * List adapter that shows registered devices, one row each with the agent alias, app alias,
 * registration date and a status dot. Accepted devices are drawn in full with an accent dot,
 * others at half opacity with a dark gray dot. Each row's rename and delete controls get click
 * listeners holding the row's item and this adapter, and those listeners reach the context, the
 * item list and the DeviceChangedListener through the static accessors below. The list is changed
 * locally first and the DeviceChangedListener is told afterwards.
 */
package com.sybenex.mplayer.ui.gate;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.b1uec0in.josaformatter.KoreanUtils;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.DeviceData;
import com.sybenex.mplayer.ui.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeviceManageAdapter extends BaseAdapter {

    private final Context context;
    private final DeviceChangedListener listener;
    /**
     * Replaced wholesale by setItems; deletions remove from this same list through getItems.
     */
    private List<DeviceData> items;

    public interface DeviceChangedListener {

        void onDeviceRenamed(@NotNull DeviceData item);

        void onDeviceDeleted(@NotNull DeviceData item);
    }

    public DeviceManageAdapter(@NotNull Context context, @NotNull DeviceChangedListener deviceChangedListener) {
        this.context = context;
        this.listener = deviceChangedListener;
        this.items = new ArrayList<>();
    }

    /**
     * Reuses convertView when given and otherwise inflates the row layout, then rebinds every
     * field, so no state from a recycled row survives unless the item is null.
     */
    private final View getItemView(final int position, final View convertView) {
        View itemView = (convertView == null) ? (View) Utils.getViewInstance(context, R.layout.list_device_manage_item_global) : convertView;
        DeviceData item = items.get(position);
        // A null entry leaves the row exactly as inflated or recycled, with its old listeners in
        // place.
        if (item != null) {
            TextView txtAgent = (TextView) itemView.findViewById(R.id.txt_device_manage_item_alias_agent);
            TextView txtApp = (TextView) itemView.findViewById(R.id.txt_device_manage_item_alias_app);
            TextView txtDate = (TextView) itemView.findViewById(R.id.txt_device_manage_item_registered_date);
            View viewState = itemView.findViewById(R.id.view_device_manage_item_status);
            View txtRename = itemView.findViewById(R.id.txt_device_manage_item_name_change);
            View btnDelete = itemView.findViewById(R.id.txt_device_manage_item_delete);
            txtAgent.setText(item.getDeviceAlias());
            txtApp.setText(item.getAppDeviceAlias());
            txtDate.setText(Utils.getSimpleFromFullDate(item.getRegisteredDate()));
            if (item.isAccepted()) {
                viewState.setBackgroundResource(R.drawable.circle_accent);
                // A recycled view may still carry the dimmed state of a previous item
                txtApp.setAlpha(1.0f);
                txtAgent.setAlpha(1.0f);
                txtDate.setAlpha(1.0f);
            } else {
                viewState.setBackgroundResource(R.drawable.circle_gray_dark);
                txtApp.setAlpha(0.5f);
                txtAgent.setAlpha(0.5f);
                txtDate.setAlpha(0.5f);
            }
            int circleRes = (item.isAccepted()) ? R.drawable.circle_accent : R.drawable.circle_gray_dark;
            viewState.setBackgroundResource(circleRes);
            // New listeners are set on every bind so a recycled row acts on its current item, not
            // the one it showed before.
            txtRename.setOnClickListener(new RenameClickListener(item, this));
            btnDelete.setOnClickListener(new AgentDeleteClickListener(item, this));
        }
        return itemView;
    }

    /**
     * Static accessors give the row listeners in this package access to private state.
     */
    public static final Context getContext(DeviceManageAdapter adapter) {
        return adapter.context;
    }

    /**
     * Builds the delete confirmation text by formatting the device_manage_deleted string with the
     * agent alias and bolding characters from 0 to the alias length; for alias "TV" that is the
     * first two characters. The positive button deletes through ConfirmDeleteListener.
     */
    private final void onDeviceRenamed(DeviceData item) {
        CharSequence msg = KoreanUtils.format(context.getString(R.string.device_manage_deleted), item.getDeviceAlias());
        SpannableString strSpannable = new SpannableString(msg);
        strSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, item.getDeviceAlias().length(), 0);
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContent(strSpannable);
        String positive = dialog.getContext().getString(R.string.word_confirm);
        dialog.setPositiveText(positive);
        dialog.setPositiveListener(new ConfirmDeleteListener(dialog, this, strSpannable, item));
        dialog.show();
    }

    public static final void showDeleteConfirmFor(DeviceManageAdapter adapter, DeviceData item) {
        adapter.onDeviceRenamed(item);
    }

    public static final DeviceChangedListener getListener(DeviceManageAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Returns the live list, not a copy, so callers that change it must call notifyDataSetChanged.
     */
    public static final List<DeviceData> getItems(DeviceManageAdapter adapter) {
        return adapter.items;
    }

    /**
     * Keeps the caller's list itself, so later changes made through this adapter show up in that
     * list too.
     */
    public final void setItems(@NotNull List<DeviceData> value) {
        this.items = value;
        notifyDataSetChanged();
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
        // Ids are positions, so they shift for later rows when an item is removed.
        return (long) position;
    }

    @Override
    @NotNull
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
        return getItemView(position, convertView);
    }
}
