/*
 * Bound service that exposes NcAccountAuthenticator to the Android account framework. The system
 * binds to it when it needs this app's authenticator.
 */
package com.sybenex.android.mop.simpleauth.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sybenex.mplayer.common.utils.LogUtils;

public class NcAccountService extends Service {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "NcAccountService";

    // ===========================================================
    // Fields
    // ===========================================================

    private NcAccountAuthenticator mAuthenticator;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "===== onBind =====");
        // Relies on onCreate having already run, which Android guarantees before onBind; otherwise
        // mAuthenticator would be null here.
        return mAuthenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "===== onCreate =====");
        // Created once per service instance and shared by every bind.
        mAuthenticator = new NcAccountAuthenticator(this);
    }
}
