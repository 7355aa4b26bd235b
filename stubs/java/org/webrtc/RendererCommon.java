// Stand-in for org.webrtc.RendererCommon (WebRTC's renderer types): the types the renderer's
// init and setters take.
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
    }

    public interface GlDrawer {
    }

    /**
     * Lacks WebRTC's SCALE_ASPECT_FILL and SCALE_ASPECT_BALANCED.
     */
    public enum ScalingType { SCALE_ASPECT_FIT }
}
