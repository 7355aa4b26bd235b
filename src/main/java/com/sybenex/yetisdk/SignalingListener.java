package com.sybenex.yetisdk;

import org.jetbrains.annotations.NotNull;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Callback contract for signaling: session setup, remote ICE candidates, SDP, events, gate
 * connection, channel close and video size.
 */
public interface SignalingListener {

    public void onSessionConfig(@NotNull SessionConfig config);

    public void onRemoteIceCandidate(@NotNull IceCandidate iceCandidate);

    public void onSessionDescription(@NotNull SessionDescription sessionDescription);

    /**
     * Events use the same ErrorData2 type as MessageListener.handleEvent.
     */
    public void onEventReceived(@NotNull ErrorData2 errMessage);

    public void onConnectedCliGate();

    public void onChannelClose();

    public void onSizeChanged(int width, int height);
}
