/*
 * A ListView subclass with only the inflation constructor, so it can be declared in a layout.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of saved accounts in the simple login dialog.
 */
public class SimpleLoginListView extends ListView {

    public SimpleLoginListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
