/*
 * Holds a private copy of the rows and builds each row in code. A tap on the name, edit or delete
 * text calls the matching listener method with that row's item. The listener may be set at any
 * time and may be null.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the simple login list: the account's name (bold when it is the signed-in one) and memo,
 * with edit and delete buttons.
 */
public class SimpleLoginListViewAdapter extends BaseAdapter {

    public interface OnButtonClickListener {
        void onItemClick(SimpleLoginListViewItem item);

        void onDeleteClick(SimpleLoginListViewItem item);

        void onItemEditClick(SimpleLoginListViewItem item);
    }

    /**
     * Owned by the adapter; addItems copies into it, so later changes to the caller's list do not
     * affect the rows.
     */
    private final List<SimpleLoginListViewItem> mItems = new ArrayList<>();
    private OnButtonClickListener mListener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the rows.
     */
    public void addItems(List<SimpleLoginListViewItem> items) {
        // Clearing first makes this a replacement rather than an append. It does not notify
        // observers, so the caller must refresh the list afterwards.
        mItems.clear();
        mItems.addAll(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SimpleLoginListViewItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever addItems replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleLoginListViewItem item = getItem(position);
        Context context = parent.getContext();
        // Builds a new row on every call.
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        // A memo of "main" on the name "P1" shows "P1 (main)"; a null or empty memo shows the name
        // alone.
        name.setText(TextUtils.isEmpty(item.getMemo()) ? item.getDisplayName() : item.getDisplayName() + " (" + item.getMemo() + ")");
        name.setTypeface(null, item.isOnline() ? Typeface.BOLD : Typeface.NORMAL);
        // Width 0 with weight 1 lets the name take whatever space the edit and delete texts leave.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView edit = new TextView(context);
        // Looks the labels up by resource name through ResourceUtils.
        edit.setText(ResourceUtils.getString(context, "ncmop_simple_login_edit"));
        row.addView(edit);
        TextView delete = new TextView(context);
        delete.setText(ResourceUtils.getString(context, "ncmop_simple_login_delete"));
        row.addView(delete);
        // Each handler captures this row's item and reads mListener at click time, so a listener
        // set after the rows are drawn still receives clicks, and a null listener makes taps do
        // nothing.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemClick(item);
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemEditClick(item);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onDeleteClick(item);
            }
        });
        return row;
    }
}
