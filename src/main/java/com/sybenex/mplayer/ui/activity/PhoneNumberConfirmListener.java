/*
 * Positive button of the register-device prompt built by PhoneNumberPromptCallback. It starts
 * phone backup auth with the registered number, dismisses the prompt, and then clears the
 * activity's pending login result.
 */
package com.sybenex.mplayer.ui.activity;

import android.view.View;

import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;

final class PhoneNumberConfirmListener implements View.OnClickListener {
    final CommonAlertDialog dialog;

    final PhoneNumberPromptCallback promptCallback;
    final String phoneNumber;

    PhoneNumberConfirmListener(CommonAlertDialog dialog, PhoneNumberPromptCallback promptCallback, String phoneNumber) {
        this.dialog = dialog;
        this.promptCallback = promptCallback;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onClick(View v) {
        LoginActivity.startBackupAuth(promptCallback.activity, phoneNumber);
        dialog.dismiss();
        LoginActivity.setPendingResult(promptCallback.activity, null);
    }
}
