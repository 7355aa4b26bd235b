// Stand-in for org.webrtc.MediaStream (WebRTC's remote stream): its video tracks.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<VideoTrack> videoTracks = new ArrayList<>();

    MediaStream(VideoTrack videoTrack) {
        videoTracks.add(videoTrack);
    }
}
