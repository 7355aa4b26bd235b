/*
 * Shows an agreement dialog built from a type code and a terms/privacy URL pair, and reports bad
 * input or user cancellation through the caller's NcCallback. A lazily created singleton holds at
 * most one dialog at a time. showAgreement checks the input, registers the callback with
 * CallbackHelper under ShowAgreement, and then shows the dialog. The dialog's dismiss listener
 * clears the held reference.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.sybenex.android.mop.internal.AgreementDialog;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

public class AgreementManager extends BaseManager {
    private static final String TAG = "AgreementManager";

    private static AgreementManager mInstance;
    private AgreementDialog mAgreementDialog;

    private AgreementManager() {
    }

    public static AgreementManager get() {
        if (mInstance == null) {
            synchronized (AgreementManager.class) {
                if (mInstance == null) {
                    mInstance = new AgreementManager();
                }
            }
        }
        return mInstance;
    }

    void showAgreement(Activity activity, int type, Map<String, String> urlMap,
                       final NcCallback callback, final MetaData metaData) {

        // Accepted types run from 1 through 6 inclusive. A type of 0 or 7, a null map or an empty
        // map all end here with INVALID_PARAMETER, and nothing is registered or shown.
        if (type < 1 || type > 6 || (urlMap == null || urlMap.size() < 1)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            }
            return;
        }

        // parse url map
        String termsUrl = urlMap.get("terms_url");
        String privacyUrl = urlMap.get("privacy_url");
        // Both keys must map to non-empty strings, so a map holding only terms_url fails here as
        // well.
        if (TextUtils.isEmpty(termsUrl) || TextUtils.isEmpty(privacyUrl)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            }
            return;
        }

        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.ShowAgreement, callback);

        // A dialog still held from an earlier call is reused as is, so this call's type and URLs
        // only take effect after the previous dialog has been dismissed.
        if (mAgreementDialog == null) {
            mAgreementDialog = AgreementDialog.build(activity, type, termsUrl, privacyUrl);
        }

        mAgreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a user cancel completes the callback from here, and the callback is then
                // unregistered. Any other dismissal leaves the callback registered under
                // ShowAgreement, and this listener does not call it.
                if (mAgreementDialog != null && mAgreementDialog.isUserCancelled()) {

                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.USER_CANCELED));
                        CallbackHelper.get().unregisterCallback(CallbackHelper.CallbackId.ShowAgreement);
                    }
                }

                if (mAgreementDialog != null) {
                    // Dropping the reference lets the next showAgreement build a fresh dialog.
                    mAgreementDialog = null;
                }
            }
        });

        mAgreementDialog.show();
    }

}
