/*
 * Lookup table from PeerConnection.IceConnectionState ordinals to small ints, filled once when the
 * class loads.
 */
package com.sybenex.yetisdk;

import org.webrtc.PeerConnection;

public final class IceConnectionStateMap {
    /**
     * Sized to the enum, so every ordinal is a valid index; states not set below keep the int
     * default 0.
     */
    public static final int[] $SwitchMap$org$webrtc$PeerConnection$IceConnectionState = new int[PeerConnection.IceConnectionState.values().length];

    static {
        $SwitchMap$org$webrtc$PeerConnection$IceConnectionState[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 1;
        $SwitchMap$org$webrtc$PeerConnection$IceConnectionState[PeerConnection.IceConnectionState.DISCONNECTED.ordinal()] = 2;
        $SwitchMap$org$webrtc$PeerConnection$IceConnectionState[PeerConnection.IceConnectionState.FAILED.ordinal()] = 3;
    }
}
