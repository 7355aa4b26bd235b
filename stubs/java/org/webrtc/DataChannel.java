// Stand-in for org.webrtc.DataChannel (WebRTC's SCTP data channel, native code): text messages to
// and from the peer over the stand-in peer connection's transport; open while it is connected.
package org.webrtc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class DataChannel {
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final PeerConnection peerConnection;
    private volatile Observer observer;
    private volatile State state = State.CONNECTING;

    DataChannel(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    // Nothing native to free here.
    public void dispose() {
    }

    public State state() {
        return state;
    }

    /** False, and nothing sent, unless the channel is open. */
    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        // The binary flag is ignored: every payload goes as UTF-8 text, unlike WebRTC, which keeps
        // binary messages binary.
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        peerConnection.send(new String(bytes, StandardCharsets.UTF_8));
        return true;
    }

    public void close() {
        // Goes straight to CLOSED with no CLOSING step, unlike WebRTC.
        setState(State.CLOSED);
    }

    synchronized void setState(State next) {
        if (state == State.CLOSED || state == next) {
            return;
        }
        state = next;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    void receive(String text) {
        if (observer != null) {
            observer.onMessage(new Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false));
        }
    }
}
