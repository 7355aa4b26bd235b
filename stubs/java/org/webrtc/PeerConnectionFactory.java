// Stand-in for org.webrtc.PeerConnectionFactory (WebRTC's engine entry point, native code): makes
// the stand-in peer connections.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
    public static class Options {
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        public Builder setOptions(Options options) {
            // Options are dropped here, unlike WebRTC, which applies them to the factory it
            // builds.
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The stand-in reaches its peer on loopback: ICE servers are not asked. */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    // Nothing native to free here.
    public void dispose() {
    }
}
