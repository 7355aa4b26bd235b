// Stand-in for org.webrtc.PeerConnection (WebRTC's peer connection, native code). It answers an
// offer with the offer's media sections, gathers one host candidate per section of its local
// description, and at the peer's passive TCP candidate opens one loopback connection, which
// carries the data channel's messages and the peer's video frames both as DataOutputStream.writeUTF
// records: "data" + text, or "frame" + width and height (two ints).
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public static class IceServer {
        public final String uri, username, password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);
    }

    private final Observer observer;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private SessionDescription remoteDescription;
    private DataChannel dataChannel;
    private VideoTrack remoteVideo;
    private volatile Socket socket;
    private volatile DataOutputStream out;
    private volatile boolean connecting, closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        // Label and init are ignored, and a second channel replaces the first; WebRTC keeps each
        // with its label.
        dataChannel = new DataChannel(this);
        return dataChannel;
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Calls back before returning and never fails, unlike WebRTC, which parses the description
        // and answers on its signaling thread.
        remoteDescription = sdp;
        if (remoteVideo == null && sdp.description.contains("m=video")) {
            remoteVideo = new VideoTrack();
            observer.onAddStream(new MediaStream(remoteVideo));
        }
        sdpObserver.onSetSuccess();
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        StringBuilder answer = new StringBuilder();
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("o=")) {
                line = "o=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1";
            } else if (line.equals("a=sendonly")) {
                line = "a=recvonly";
            } else if (line.equals("a=setup:actpass")) {
                line = "a=setup:active";
            }
            answer.append(line).append("\r\n");
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answer.toString()));
    }

    /** Then gathers: an active TCP host candidate (port 9, as active candidates give) per section. */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
        int index = 0;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                observer.onIceCandidate(new IceCandidate(line.substring(6), index++, "candidate:1 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active"));
            }
        }
    }

    /** A passive TCP candidate ("candidate:f c tcp prio host port typ host tcptype passive") is connected to. */
    public boolean addIceCandidate(IceCandidate candidate) {
        final String[] parts = candidate.sdp.split(" ");
        // Every other candidate is refused with false, where WebRTC adds any valid one.
        if (parts.length < 6 || !"tcp".equalsIgnoreCase(parts[2]) || !candidate.sdp.contains("passive") || connecting || closed) {
            return false;
        }
        connecting = true;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        new Thread(() -> connect(parts[4], Integer.parseInt(parts[5])), "stand-in peer connection").start();
        return true;
    }

    private void connect(String host, int port) {
        try (Socket connected = new Socket(host, port)) {
            socket = connected;
            out = new DataOutputStream(connected.getOutputStream());
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            if (dataChannel != null) {
                dataChannel.setState(DataChannel.State.OPEN);
            }
            DataInputStream in = new DataInputStream(new BufferedInputStream(connected.getInputStream()));
            while (!closed) {
                String kind = in.readUTF();
                if (kind.equals("frame")) {
                    VideoFrame frame = new VideoFrame(in.readInt(), in.readInt());
                    if (remoteVideo != null) {
                        remoteVideo.onFrame(frame);
                    }
                } else if (kind.equals("data") && dataChannel != null) {
                    dataChannel.receive(in.readUTF());
                }
            }
        } catch (IOException e) {
            if (!closed) {
                observer.onIceConnectionChange(socket == null ? IceConnectionState.FAILED : IceConnectionState.DISCONNECTED);
                if (dataChannel != null) {
                    dataChannel.setState(DataChannel.State.CLOSED);
                }
            }
        }
    }

    void send(String text) {
        writer.execute(() -> {
            try {
                out.writeUTF("data");
                out.writeUTF(text);
                out.flush();
            } catch (IOException e) {
                // the reader sees the connection end
            }
        });
    }

    public void dispose() {
        close();
    }

    public void close() {
        closed = true;
        if (dataChannel != null) {
            dataChannel.setState(DataChannel.State.CLOSED);
        }
        writer.shutdown();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
