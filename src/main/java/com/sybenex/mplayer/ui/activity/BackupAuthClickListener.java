/*
 * Positive button of the service-registration dialog shown when the account has no registered
 * devices. It clears the activity's pending login result and checks for a registered phone number.
 * With one, it starts phone backup auth and dismisses the dialog; without one, it opens the
 * device-registration web page.
 */
package com.sybenex.mplayer.ui.activity;

import android.view.View;

import com.sybenex.mplayer.network.AuthApis;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;

import org.jetbrains.annotations.NotNull;

final class BackupAuthClickListener implements View.OnClickListener {
    final CommonAlertDialog dialog;
    final LoginActivity activity;

    BackupAuthClickListener(CommonAlertDialog dialog, LoginActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity.setPendingResult(activity, null);
        AuthApis.INSTANCE.checkPhoneNumberRegistered(activity, new AuthApis.PhoneRegisteredCallback() {
            @Override
            public void onRegistered(@NotNull String phoneNumber) {
                LoginActivity.startBackupAuth(activity, phoneNumber);
                dialog.dismiss();
            }

            @Override
            public void onNotRegistered() {
                LoginActivity.openRegisterDevice(activity);
            }
        });
    }
}
