/*
 * Positive button of the device-limit dialog, shown when the account already has as many devices
 * as its limit allows. It clears the pending login result and checks for a registered phone
 * number. With one, it starts backup auth and then device deletion through
 * LoginActivity.startDeviceDelete, using the device list it was built with, and dismisses the
 * dialog. Without one, it opens the device-registration web page.
 */
package com.sybenex.mplayer.ui.activity;

import android.view.View;

import com.sybenex.mplayer.model.DeviceListData;
import com.sybenex.mplayer.network.AuthApis;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;

import org.jetbrains.annotations.NotNull;

final class RegisterDeviceClickListener implements View.OnClickListener {
    final CommonAlertDialog dialog;
    final LoginActivity activity;
    final DeviceListData data;

    RegisterDeviceClickListener(CommonAlertDialog dialog, LoginActivity activity, DeviceListData data) {
        this.dialog = dialog;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity.setPendingResult(activity, null);
        AuthApis.INSTANCE.checkPhoneNumberRegistered(activity, new AuthApis.PhoneRegisteredCallback() {
            @Override
            public void onRegistered(@NotNull String phoneNumber) {
                LoginActivity.startDeviceDelete(activity, data, phoneNumber);
                dialog.dismiss();
            }

            @Override
            public void onNotRegistered() {
                LoginActivity.openRegisterDevice(activity);
            }
        });
    }
}
