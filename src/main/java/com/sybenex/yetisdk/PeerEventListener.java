package com.sybenex.yetisdk;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Package-private, so only classes in com.sybenex.yetisdk can implement it.
 */
interface PeerEventListener {
  void onIceCandidate(IceCandidate iceCandidate);
  void onIceCandidates(IceCandidate[] iceCandidates);
  void onConnected();
  void onDisconnected();
  void onSessionDescription(SessionDescription sessionDescription);
  void onDataMessage(String label, String message);
}
