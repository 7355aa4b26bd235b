/*
 * Receives the answer to AuthApis.checkPhoneNumberRegistered when LoginActivity finds at least one
 * registered device, but fewer than the limit. With no registered number, it opens the
 * device-registration web page. With one, it logs a notice and shows a register-device dialog
 * whose buttons either start backup auth with that number or log out.
 */
package com.sybenex.mplayer.ui.activity;

import com.sybenex.android.mop.NcLogger;
import com.sybenex.mplayer.network.AuthApis;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;

import org.jetbrains.annotations.NotNull;

public final class PhoneNumberPromptCallback implements AuthApis.PhoneRegisteredCallback {
    final LoginActivity activity;

    PhoneNumberPromptCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onNotRegistered() {
        LoginActivity.openRegisterDevice(activity);
    }

    @Override
    public void onRegistered(@NotNull String phoneNumber) {
        NcLogger.sendCustomLog("device_auth_notice", "account_registration_secure", null, null, null, null, null, true);
        CommonAlertDialog errorDialog = CommonAlertDialog.Companion.createRegisterDeviceDialog(activity);
        errorDialog.setPositiveListener(new PhoneNumberConfirmListener(errorDialog, this, phoneNumber));
        errorDialog.setNegativeListener(new PhoneNumberCancelListener(this, phoneNumber));
        errorDialog.show();
    }
}
