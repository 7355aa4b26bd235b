// Stand-in for org.webrtc.EglBase (WebRTC's EGL context, native code): a context with no EGL
// behind it, which the stand-in renderer takes and ignores.
package org.webrtc;

public class EglBase {
    /**
     * Empty; WebRTC's lists EGL config attributes.
     */
    public static final int[] CONFIG_PLAIN = new int[0];

    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public void release() {
    }
}
