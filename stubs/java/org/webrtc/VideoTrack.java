// Stand-in for org.webrtc.VideoTrack (WebRTC's video track, native code): hands each frame the
// peer connection receives to its sinks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    public void addSink(VideoSink sink) {
        // Accepts null and duplicate sinks, while WebRTC throws on null and skips duplicates.
        sinks.add(sink);
    }

    void onFrame(VideoFrame frame) {
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
