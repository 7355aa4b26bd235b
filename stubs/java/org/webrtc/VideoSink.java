// Stand-in for org.webrtc.VideoSink (WebRTC's frame consumer interface).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
