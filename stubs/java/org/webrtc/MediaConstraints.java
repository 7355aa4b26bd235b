// Stand-in for org.webrtc.MediaConstraints (offer/answer options): none are read.
package org.webrtc;

public class MediaConstraints {
}
