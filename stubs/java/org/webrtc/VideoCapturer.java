// Stand-in for org.webrtc.VideoCapturer (a camera or screen source): the app sends no video.
package org.webrtc;

/**
 * Has none of WebRTC's capture methods.
 */
public interface VideoCapturer {
}
