/*
 * Callbacks for a connection closing, either normally or because of an exception.
 */
package com.sybenex.android.mop.cligate;

public interface ConnectionListener {

    void connectionClosed();

    void connectionClosedOnError(Exception ex);

}
