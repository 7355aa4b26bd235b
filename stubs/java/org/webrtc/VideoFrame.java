// Stand-in for org.webrtc.VideoFrame (a decoded video frame, native buffers): only its size.
package org.webrtc;

public class VideoFrame {
    private final int width, height;

    public VideoFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * There is no rotation here, so the sides never swap.
     */
    public int getRotatedWidth() {
        return width;
    }

    public int getRotatedHeight() {
        return height;
    }
}
