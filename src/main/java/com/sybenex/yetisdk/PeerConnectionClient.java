/*
 * Wraps one WebRTC peer connection for a session where the PC offers and this side answers. The
 * calls go in order: createPeerConnectionFactory, createPeerConnection, setRemoteDescription with
 * the offer, then createAnswer. The answer and each local candidate go back through the
 * EventListener for signaling. The fields are shared by the observers, and close tears them down
 * once; the closed flag then keeps late callbacks from reporting errors or channel closes.
 */
package com.sybenex.yetisdk;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

/**
 * The WebRTC side of a streaming session for YetiView: the factory, the peer connection with its
 * data channel, the answer to the PC's offer, ICE candidates both ways, the remote video into the
 * view's sinks, and the player's input out over the data channel. The PC's data-channel messages
 * (JSON) go to the view's StreamingEventListener.
 */
public class PeerConnectionClient {
    private static final String TAG = PeerConnectionClient.class.getSimpleName();
    /** Peer connection failures: the network between this device and the PC. */
    private static final int ERROR_PEER_CONNECTION = 3005;

    private final YetiView view;
    private final PeerConnectionParameters parameters;
    private final EventListener events;
    private PeerConnectionFactory factory;
    /**
     * Null before createPeerConnection and after close; addRemoteIceCandidate and close check it,
     * while the other calls use it unchecked.
     */
    private PeerConnection peerConnection;
    private DataChannel dataChannel;
    /**
     * Stored before the connection is created, so onAddStream always finds the list when streams
     * arrive.
     */
    private List<VideoSink> remoteSinks;
    /**
     * Set only once the answer has been created; until then onSetSuccess hands nothing on.
     */
    private SessionDescription localDescription;
    /**
     * Set at the start of close, so callbacks fired during and after teardown skip the error and
     * channel-close reports.
     */
    private boolean closed;

    public PeerConnectionClient(YetiView view, Context context, EglBase eglBase, PeerConnectionParameters parameters, EventListener events) {
        this.view = view;
        this.parameters = parameters;
        this.events = events;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        // Must run before createPeerConnection, which uses this factory.
        factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
    }

    /**
     * The peer connection for the room's ICE servers and its data channel. Once both exist the
     * room can be joined (onChannelOpen); the PC's offer follows the join.
     */
    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks, VideoCapturer videoCapturer, SessionConfig config) {
        this.remoteSinks = remoteSinks;
        peerConnection = factory.createPeerConnection(config.iceServers, new PeerObserver());
        // When the parameters give no channel init, the library's default Init is used.
        dataChannel = peerConnection.createDataChannel("data", parameters.dataChannel != null ? parameters.dataChannel : new DataChannel.Init());
        dataChannel.registerObserver(new DataObserver());
        events.onChannelOpen();
    }

    public void setRemoteDescription(SessionDescription sdp) {
        // Takes the PC's offer and needs createPeerConnection to have run first.
        peerConnection.setRemoteDescription(sdpObserver, sdp);
    }

    public void createAnswer() {
        // Follows setRemoteDescription, since the answer is built against the offer already set;
        // the result arrives in sdpObserver.onCreateSuccess.
        peerConnection.createAnswer(sdpObserver, new MediaConstraints());
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        // Candidates that arrive before the connection exists or after close are dropped, not
        // queued.
        if (peerConnection != null) {
            peerConnection.addIceCandidate(candidate);
        }
    }

    /** The app only receives video: there is no sender of its own to cap. */
    public void setVideoMaxBitrate(Integer maxBitrateKbps) {
        YetiLog.debug(TAG, "setVideoMaxBitrate: no local video to cap, " + maxBitrateKbps);
    }

    public void sendEvent(String event) {
        // Sent as a UTF-8 text message (binary false). With no channel, or when send returns
        // false, the event is logged and dropped, with no retry.
        if (dataChannel == null || !dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(event.getBytes(StandardCharsets.UTF_8)), false))) {
            YetiLog.debug(TAG, "sendEvent: the data channel is not open, dropped : " + event);
        }
    }

    public void close() {
        if (closed || peerConnection == null) {
            return;
        }
        closed = true;
        // The connection is closed before the channel is unhooked and disposed, then the
        // connection and lastly the factory that made them are disposed.
        peerConnection.close();
        dataChannel.unregisterObserver();
        dataChannel.dispose();
        peerConnection.dispose();
        peerConnection = null;
        dataChannel = null;
        factory.dispose();
        factory = null;
        // Listeners hear of the close only here and only once; a second call returns early above.
        events.onPeerConnectionClosed();
    }

    private void reportError(String error) {
        YetiLog.error(TAG, "Peer connection error: " + error);
        // After close, errors are only logged.
        if (!closed) {
            events.onPeerConnectionError(new ErrorData2(ERROR_PEER_CONNECTION, error));
        }
    }

    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The same observer is passed to setLocalDescription, so its onSetSuccess runs a
            // second time, now with the answer stored.
            localDescription = sdp;
            peerConnection.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
            // The remote offer is set first; the answer is handed on once it is the local one.
            if (localDescription != null) {
                events.onLocalDescription(localDescription);
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // Failures to create or to set either description are reported with the same peer
            // connection error code.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    };

    private class PeerObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Each local candidate goes straight out; nothing is buffered here.
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            YetiLog.debug(TAG, "IceConnectionState: " + newState);
            // The case numbers come from IceConnectionStateMap's table, indexed by the state's
            // ordinal; states outside cases 1 to 3 are only logged.
            switch (IceConnectionStateMap.$SwitchMap$org$webrtc$PeerConnection$IceConnectionState[newState.ordinal()]) {
                case 1:
                    events.onIceConnected();
                    break;
                case 2:
                    events.onIceDisconnected();
                    break;
                case 3:
                    reportError("ICE connection failed.");
                    break;
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // Every video track is added to every remote sink; audio tracks are not routed here.
            for (org.webrtc.VideoTrack track : stream.videoTracks) {
                for (VideoSink sink : remoteSinks) {
                    track.addSink(sink);
                }
            }
        }
    }

    private class DataObserver implements DataChannel.Observer {
        @Override
        public void onStateChange() {
            // Read once into a local, so the null check and both state reads see the same channel.
            DataChannel channel = dataChannel;
            YetiLog.debug(TAG, "Data channel state: " + (channel == null ? null : channel.state()));
            // Only a CLOSED state seen before close has run counts as the channel closing; other
            // states are only logged.
            if (channel != null && channel.state() == DataChannel.State.CLOSED && !closed) {
                events.onChannelClose();
            }
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Copies the buffer's remaining bytes before decoding them as UTF-8.
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            String message = new String(bytes, StandardCharsets.UTF_8);
            YetiView.StreamingEventListener listener = view.getStreamingEventListener();
            // Text that is not JSON, and anything the listener throws, is caught and logged, and
            // the observer returns normally.
            try {
                // With no listener set, the message is dropped without being parsed.
                if (listener != null) {
                    listener.onStreamingMessage(new JSONObject(message));
                }
            } catch (Throwable e) {
                YetiLog.errorWithError(TAG, "onMessage : " + message, e);
            }
        }
    }

    /** The session's settings; the client reads the video bitrate cap and the channel's init. */
    public static class PeerConnectionParameters {
        public final Integer videoMaxBitrate;
        public final DataChannel.Init dataChannel;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                DataChannel.Init dataChannel) {
            this.videoMaxBitrate = videoMaxBitrate;
            this.dataChannel = dataChannel;
        }
    }

    /** What the peer connection reports, on the thread it happens on. */
    public interface EventListener {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionError(ErrorData2 error);

        void onChannelOpen();

        void onChannelClose();
    }
}
