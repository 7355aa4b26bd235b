/*
 * Wraps onItemClick so that only clicks accepted by the inherited isSingleClick reach
 * onItemSingleClick; rejected clicks are dropped, not queued.
 */
package com.sybenex.android.mop.internal;

import android.view.View;
import android.widget.AdapterView;

/**
 * An item click listener that lets through one click a second.
 */
public abstract class OnItemSingleClickListener extends BaseSingleClickListener implements AdapterView.OnItemClickListener {

    public abstract void onItemSingleClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSingleClick()) {
            onItemSingleClick(parent, view, position, id);
        }
    }
}
