/*
 * Connection outcome callback used by BaseCliGateManager.checkConnected.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.cligate.model.ErrorData;

/**
 * Told whether BaseCliGateManager.checkConnected found or made a logged-in gateway connection.
 */
interface CheckCligateConnectCallback {
    void onSuccess();

    void onConnectFail(ErrorData errorData);
}
