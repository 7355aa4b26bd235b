/*
 * Registers the Google auth module once the call passes validation, and logs the call's end.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.mplayer.common.utils.LogUtils;

/**
 * Sets up Google sign-in: registers the Google auth module that AuthManager calls for the
 * google provider.
 */
public class NcGoogleSdk {
    private static final String TAG = NcGoogleSdk.class.getSimpleName();

    public static void initialize() {
        initialize(null);
    }

    public static void initialize(MetaData metaData) {
        MetaData meta = MetaData.get(metaData).setApiInfo(TAG, "initialize", NcDomain.NcGoogleSdk_Initialize);
        // If validation fails, the method returns before anything is registered and before the end
        // log.
        if (!new Validate(meta).isValid()) {
            return;
        }
        LogUtils.force(TAG, "initialize");
        GoogleAuthManager.get(); // registers MODULE_GOOGLE_AUTH
        ApiLogManager.get().end(meta);
    }
}
