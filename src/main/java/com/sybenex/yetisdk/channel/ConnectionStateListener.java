/*
 * Callbacks through which the reader reports a failed or closed connection.
 */
package com.sybenex.yetisdk.channel;

public interface ConnectionStateListener {
    void onError(Exception e);
    void onDisconnected();
}
