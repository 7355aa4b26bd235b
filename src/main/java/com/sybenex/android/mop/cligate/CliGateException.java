/*
 * Checked exception thrown for connection, send and login failures; it may carry the CliGateError
 * from a server reply.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.CliGateError;

public class CliGateException extends Exception {

    /**
     * Null unless the constructor that takes a message and a CliGateError was used.
     */
    private CliGateError mError;

    public CliGateException() {
    }

    public CliGateException(String message) {
        super(message);
    }

    public CliGateException(String message, CliGateError error) {
        super(message);
        mError = error;
    }

    public CliGateException(Throwable cause) {
        super(cause);
    }

    public CliGateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns the message followed by ": ", or an empty string when there is no message; neither
     * the cause nor mError is appended. For example, "Packet is null" becomes "Packet is null: ".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String message = super.getMessage();
        if (message != null) {
            builder.append(message).append(": ");
        }

        return builder.toString();
    }

}
