// Stand-in for org.webrtc.SurfaceViewRenderer (WebRTC's video renderer, OpenGL on a SurfaceView):
// a plain SurfaceView that keeps the last frame handed to it between init and release, and draws
// nothing.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private volatile boolean initialized;
    private volatile VideoFrame lastFrame;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All arguments are ignored here, while WebRTC sets up EGL rendering.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        initialized = true;
    }

    /**
     * No-op, unlike WebRTC.
     */
    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setMirror(boolean mirror) {
    }

    public void release() {
        initialized = false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Frames are kept but never drawn, while WebRTC renders them.
        if (initialized) {
            lastFrame = frame;
        }
    }

    /** The frame shown last, or null before the first. */
    public VideoFrame getLastFrame() {
        return lastFrame;
    }
}
