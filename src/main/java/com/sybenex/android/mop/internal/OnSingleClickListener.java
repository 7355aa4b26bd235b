/*
 * Routes onClick to onSingleClick only when the inherited isSingleClick accepts the click; other
 * clicks are dropped.
 */
package com.sybenex.android.mop.internal;

import android.view.View;

/**
 * A click listener that lets through one click a second.
 */
public abstract class OnSingleClickListener extends BaseSingleClickListener implements View.OnClickListener {

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        if (isSingleClick()) {
            onSingleClick(v);
        }
    }
}
