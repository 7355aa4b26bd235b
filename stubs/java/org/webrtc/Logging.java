// Stand-in for org.webrtc.Logging (WebRTC's native log): writes to android.util.Log.
package org.webrtc;

public class Logging {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
