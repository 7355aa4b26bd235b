/*
 * Negative button of the register-device prompt built by PhoneNumberPromptCallback. A click logs
 * out through LoginActivity.requestLogout, which shows the login screen again once the logout
 * succeeds.
 */
package com.sybenex.mplayer.ui.activity;

import android.view.View;

final class PhoneNumberCancelListener implements View.OnClickListener {
    final PhoneNumberPromptCallback promptCallback;
    final String phoneNumber;

    PhoneNumberCancelListener(PhoneNumberPromptCallback promptCallback, String phoneNumber) {
        this.promptCallback = promptCallback;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onClick(View ignored) {
        LoginActivity.requestLogout(promptCallback.activity);
    }
}
