// Stand-in for org.webrtc.GlRectDrawer (WebRTC's OpenGL drawer): the stand-in renderer draws
// nothing with it.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
}
