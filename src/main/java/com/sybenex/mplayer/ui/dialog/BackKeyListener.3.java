/*
 * Key listener that consumes key code 4 by returning true and lets every other key reach the
 * dialog's normal key handling.
 */
package com.sybenex.mplayer.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    public static final BackKeyListener INSTANCE = new BackKeyListener();

    BackKeyListener() {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == 4) return true;
        else return false;
    }
}
