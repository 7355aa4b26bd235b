/*
 * Click listener that forwards each click to the stored listener's onMyInfoClick;
 * PhoneAuthCodeConfirmDialog attaches it to its my-info text.
 */
package com.sybenex.mplayer.ui.dialog;

import android.view.View;

final class MyInfoClickListener implements View.OnClickListener {
    final PhoneAuthCodeConfirmDialog.PhoneAuthCodeConfirmListener listener;

    MyInfoClickListener(PhoneAuthCodeConfirmDialog.PhoneAuthCodeConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        listener.onMyInfoClick();
    }
}
