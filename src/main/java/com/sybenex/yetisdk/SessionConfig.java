/*
 * Mutable holder for one streaming session's settings, handed to
 * SignalingListener.onSessionConfig.
 */
package com.sybenex.yetisdk;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SessionConfig {
    public String streamId;
    public List<PeerConnection.IceServer> iceServers;
    public String channelName;

    public SessionDescription sessionDescription;
    public String sessionToken;
}
