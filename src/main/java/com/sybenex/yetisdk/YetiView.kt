/*
 * A video view that runs one WebRTC streaming session and draws its remote video. connect builds
 * the EGL context, the renderer, a PeerConnectionClient and a signaling client, and the view then
 * relays events between them. When the signaling gate connects, the factory is created; the
 * session config creates the peer connection; a remote offer is answered; and local descriptions
 * and ICE candidates go back out. Most relays are posted to the hosting activity's UI thread, so
 * none run when the context is not an Activity. Remote frames reach the view through a
 * ProxyVideoSink, and session state goes to the StreamingEventListener.
 */
package com.sybenex.yetisdk

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

open class YetiView(context: Context, attributeSet: AttributeSet?)
    : ZoomableRenderer(context, attributeSet),
    PeerConnectionClient.EventListener, SignalingListener {

    companion object {
        private val TAG = YetiView::class.java.simpleName
    }

    private var activity: Activity? = null

    private var eglBase: EglBase? = null
    private var rtcClient: PeerConnectionClient? = null
    private var signalingClient: PeerEventListener? = null
    private var rtcConfig: PeerConnectionClient.PeerConnectionParameters? = null
    private var remoteSink: ProxyVideoSink? = null
    private var remoteSinks: ArrayList<VideoSink>? = null
    private var streamingListener: StreamingEventListener? = null

    private var secondaryAuthToken: String? = null
    private var appId: String = ""

    fun getStreamingEventListener(): StreamingEventListener? {
        return streamingListener
    }

    fun setStreamingEventListener(streamingEventListener: StreamingEventListener) {
        streamingListener = streamingEventListener
    }

    /**
     * onStreamingReady and onStreamingClosed run on the UI thread; onStreamingError and
     * onVideoSizeChanged run on whatever thread reported them.
     */
    interface StreamingEventListener {
        fun onStreamingReady()
        fun onVideoSizeChanged(width: Int, height: Int)
        fun onStreamingError(yetiError: ErrorData2)
        @Throws(Throwable::class)
        fun onStreamingMessage(message: JSONObject)
        fun onStreamingClosed()
    }

    interface ScaleChangedListener {

    }

    /**
     * Sits between the peer connection and this view so the target can be cut off; onFrame and
     * setTarget share one lock, so once setTarget(null) returns, no frame is still being passed to
     * the old target.
     */
    private class ProxyVideoSink : VideoSink {
        private var target: VideoSink? = null

        @Synchronized
        override fun onFrame(frame: VideoFrame) {
            target?.let {
                it.onFrame(frame)
            }
        }

        @Synchronized
        fun setTarget(target: VideoSink?) {
            this.target = target
        }
    }

    /**
     * Called directly, not posted, so the listener sees the error on the reporting thread.
     */
    override fun onPeerConnectionError(yetiError: ErrorData2) {
        YetiLog.debug(TAG, "onPeerConnectionError call. yetiError : $yetiError")

        streamingListener?.let {
            it.onStreamingError(yetiError)
        }
    }

    override fun onPeerConnectionClosed() {
    }

    /**
     * The local answer created in onSessionDescription arrives here; it is sent to signaling
     * first, and only then is the bitrate cap applied.
     */
    override fun onLocalDescription(sdp: SessionDescription) {
        YetiLog.debug(TAG, "onLocalDescription call. sdp : $sdp")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        signalingClient?.let {
                            it.onSessionDescription(sdp)
                        }

                        // A null config, or a bitrate of 0 or less, skips the cap.
                        if (rtcConfig?.videoMaxBitrate ?: 0 > 0) {
                            YetiLog.debug(
                                TAG,
                                "Set video maximum bitrate: ${rtcConfig?.videoMaxBitrate}"
                            )

                            rtcClient?.let {
                                it.setVideoMaxBitrate(rtcConfig?.videoMaxBitrate)
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Local candidates go out through signaling; the far side's candidates come back in
     * onRemoteIceCandidate.
     */
    override fun onIceCandidate(candidate: IceCandidate) {
        YetiLog.debug(TAG, "PeerConnectionEvents.onIceCandidate call. candidate : $candidate")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        signalingClient?.let {
                            it.onIceCandidate(candidate)
                        }
                    }
                }
            )
        }
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        YetiLog.debug(TAG, "onIceCandidatesRemoved call. candidates : $candidates")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        signalingClient?.let {
                            it.onIceCandidates(candidates)
                        }
                    }
                }
            )
        }
    }

    override fun onIceConnected() {
        YetiLog.debug(TAG, "onIceConnected call.")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        // A connection that the activity closed on being destroyed may still
                        // report in here.
                        if (isDestroyed) return
                        streamingListener?.let {
                            it.onStreamingReady()
                        }
                    }
                }
            )
        }
    }

    override fun onIceDisconnected() {
        YetiLog.debug(TAG, "onIceDisconnected call.")
    }

    /**
     * Candidates from the far side are added to the peer connection on the UI thread.
     */
    override fun onRemoteIceCandidate(candidate: IceCandidate) {
        YetiLog.debug(TAG, "onRemoteIceCandidate call. candidate : $candidate")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        rtcClient?.let {
                            it.addRemoteIceCandidate(candidate)
                        }
                    }
                }
            )
        }
    }

    /**
     * The reported video size is forwarded at once on the calling thread.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        YetiLog.debug(TAG, "onWindowSizeChanged call. width : $width, height : $height")

        streamingListener?.let {
            it.onVideoSizeChanged(width, height)
        }
    }

    /**
     * Once the data channel opens, the app id and optional token stored by connect are sent
     * through signaling.
     */
    override fun onChannelOpen() {
        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        signalingClient?.let {
                            it.onDataMessage(appId, secondaryAuthToken)
                        }
                    }
                }
            )
        }
    }

    /**
     * A closing channel tears the session down first and only then tells the listener.
     */
    override fun onChannelClose() {
        YetiLog.debug(TAG, "onChannelClose call.")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        disconnect()

                        streamingListener?.let {
                            it.onStreamingClosed()
                        }
                    }
                }
            )
        }
    }

    override fun onSessionConfig(params: SessionConfig) {
        YetiLog.debug(TAG, "onConnectedToRoom call. SignalingParameters params : $params")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        onConnectedToRoomInternal(params)
                    }
                }
            )
        }
    }

    /**
     * The peer connection gets remoteSinks, which holds only the proxy, so remote video goes proxy
     * to view. Exceptions are only logged, so a failure here leaves no connection and the listener
     * is not told.
     */
    private fun onConnectedToRoomInternal(params: SessionConfig) {
        YetiLog.debug(TAG, "onConnectedToRoomInternal call. SignalingParameters params : $params")

        try {
            rtcClient?.let {
                it.createPeerConnection(null, remoteSinks, null, params)
            }
        } catch (ex: Exception) {
            YetiLog.errorWithError(TAG, "onConnectedToRoomInternal Exception", ex)
        }
    }

    /**
     * The remote offer must be set before createAnswer; the resulting answer returns through
     * onLocalDescription.
     */
    override fun onSessionDescription(sdp: SessionDescription) {
        YetiLog.debug(TAG, "onRemoteDescription call. SessionDescription sdp : ${sdp.description}")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        rtcClient?.let {
                            it.setRemoteDescription(sdp)
                        }
                        rtcClient?.let {
                            it.createAnswer()
                        }
                    }
                }
            )
        }
    }

    /**
     * Signaling errors go straight to the listener as streaming errors, on the calling thread.
     */
    override fun onEventReceived(yetiError: ErrorData2) {
        YetiLog.debug(TAG, "onChannelError call. yetiError : $yetiError")
        streamingListener?.let {
            it.onStreamingError(yetiError)
        }
    }

    override fun onConnectedCliGate() {
        YetiLog.debug(TAG, "onConnectedCliGate call.")

        activity?.apply {
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        // The factory must exist before signaling continues, because the peer
                        // connection created later in onSessionConfig depends on it.
                        val options = PeerConnectionFactory.Options()
                        options.disableNetworkMonitor = true
                        rtcClient?.let {
                            it.createPeerConnectionFactory(options)
                        }

                        signalingClient?.let {
                            it.onConnected()
                        }
                    }
                }
            )
        }
    }

    /**
     * The activity is only set when the view's context is an Activity, and every UI-thread relay
     * depends on it. If the renderer init throws, the method returns before rtcConfig and
     * rtcClient exist, and every later rtcClient call is skipped.
     */
    private fun createRtcClient() {

        val context = context
        if (context is Activity) {
            activity = context
        }

        remoteSink = ProxyVideoSink()
        remoteSinks = ArrayList<VideoSink>()
        eglBase = EglBase.create()

        try{
            super.init(eglBase?.eglBaseContext, null, EglBase.CONFIG_PLAIN, GlRectDrawer())
        } catch (e : Exception){
            return
        }

        rtcConfig = PeerConnectionClient.PeerConnectionParameters(
                true, false, false, 0, 0, 0, 0,
                null, true, false, 0, null, true, false,
                false, false, false, false, false, false,
                false, null
            )

        rtcClient = PeerConnectionClient(
            this,
            context,
            eglBase!!,
            rtcConfig!!,
            this
        )

        // The proxy is the only sink handed to the peer connection.
        remoteSinks?.let {
            it.add(remoteSink!!)
        }

        // Renderer setup: not placed on top, transparent background, hardware scaling, aspect-fit
        // scaling, and no mirroring.
        setZOrderOnTop(false)
        setBackgroundColor(Color.TRANSPARENT)
        setEnableHardwareScaler(true)
        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)

        // Frames reach this view only after this target is set; disconnect clears it again.
        remoteSink?.let {
            it.setTarget(this)
        }

        setMirror(false)
    }

    fun connect(appId: String, playAppId: String, roomId: String) {
        connect(appId, playAppId, roomId, null)
    }

    /**
     * The token is masked in the log. createRtcClient runs before the signaling client is built,
     * so the activity and rtcClient are in place before signaling starts, and appId and the token
     * are kept for onChannelOpen.
     */
    fun connect(appId: String, playAppId: String, roomId: String, secondaryAuthToken: String?) {
        YetiLog.debug(
            TAG,
            "connect call. appId: $appId, playAppId: $playAppId, roomId: $roomId, " +
                    "secondaryAuthToken: ${secondaryAuthToken?.let { "****" }}"
        )

        createRtcClient()

        this.appId = appId
        this.secondaryAuthToken = secondaryAuthToken

        signalingClient = CliGateAppRTCClient(
            context, playAppId, roomId, this
        )
    }

    fun setScaleChangedListener(scaleChangedListener: ScaleChangedListener) {

    }

    /**
     * Order matters. The sink is detached first so no frame reaches a renderer being released.
     * Signaling and the peer connection close next, and then the renderer is released before the
     * EGL context it draws with.
     */
    fun disconnect() {
        YetiLog.debug(TAG, "disconnect call.")

        remoteSink?.let {
            it.setTarget(null)
        }
        signalingClient?.let {
            it.onDisconnected()
        }
        rtcClient?.let {
            it.close()
        }
        this.release()
        eglBase?.release()
        eglBase = null
    }

    /**
     * Passes the string to the peer connection client; does nothing when no client was built.
     */
    fun sendEvent(event: String) {
        YetiLog.debug(TAG, "sendEvent call. event : $event")

        rtcClient?.let {
            it.sendEvent(event)
        }
    }
 }
