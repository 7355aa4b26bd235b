package com.sybenex.mplayer.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Holds no state, so the single INSTANCE can be shared by every dialog that installs it.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
    public static final BackKeyListener INSTANCE = new BackKeyListener();

    BackKeyListener() {
    }

    // Consumes the back key (code 4) so it does not close the dialog.
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == 4;
    }
}
