/*
 * Callbacks for the result of login: success with the server's response data, or failure with an
 * error.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.CliGateError;

public interface ConnectionCreationListener {
    void connectionCreated(String responseData);
    void connectionFailed(CliGateError cliGateError);
}
