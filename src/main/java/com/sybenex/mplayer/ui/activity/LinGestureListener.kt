/*
 * Handles only one-finger moves, taps and pinches for StreamingActivity. Two-finger, right-click
 * and wheel gestures do nothing here. It shares the suppressed flag and the double-tap window with
 * DefaultGestureListener. Unlike that listener, it refreshes the last tap on every click and sends
 * every tap, double or not, as a 1 and 3 pair. SimpleGestureResetTask is posted 200 ms after a
 * one-finger release.
 */
package com.sybenex.mplayer.ui.activity

import android.os.Handler
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.gesture.FingerGestureDetector
import kotlinx.android.synthetic.main.activity_streaming.*

/**
 * 한손가락 제스쳐와 핀치만 처리하는 핸들러
 */
class LinGestureListener internal constructor(private val activity: StreamingActivity) : FingerGestureDetector.GestureListener {



    override fun onGestureIdle() {}

    /**
     * 클릭 이벤트 발행 중복 방지
     */
    internal var suppressed: Boolean = false

    /**
     * 더블 클릭 판별을 위한 데이터 모음
     */
    private var lastTapTime = 0L
    // lastTapTime starts at 0, so the first tap can never count as a double tap.
    private var lastTapX = 0.0
    private var lastTapY = 0.0
    private val doubleTapTimeout = 200L
    // Double tap uses the same limits as DefaultGestureListener: under 200 ms and under 15 dp.
    private val doubleTapDistance = Utils.dp2px(activity, 15)

    override fun onOneFingerMove(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 한손가락 이동 (%04d,%04d)".format(x.toInt(), y.toInt()))

        // At scale 1.05 or above while zoomed, the move only marks suppressed and sends nothing.
        if ((!(activity.yeti_view.scale < 1.05f) && activity.yeti_view.isZoomed)) {
            suppressed = true
            return
        }

        if (activity.touchEnabled) {
            // Overlay 1 is skipped only for later moves while zoomed below scale 1.05. Otherwise
            // every move sends it.
            if (suppressed) {
                // Past the early return, a zoomed view here has scale below 1.05. Such later moves
                // skip event 1, while an unzoomed view sends it on every move.
                if (!activity.yeti_view.isZoomed) {
                    activity.sendScreenActionEvent(1, x, y)
                }
            } else {
                activity.sendScreenActionEvent(1, x, y)
            }

            activity.sendScreenActionEvent(2, x, y)

            activity.showOverlay(R.drawable.img_touch, x + activity.yeti_view.x, y + activity.yeti_view.y)
            activity.setControllerVisible(false)
        }
        // Set even when touch is disabled, so a click right after the drag is dropped until the
        // reset task runs.
        suppressed = true
    }

    override fun onPinchProgress(isUp: Boolean) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 핀치 중 ${if (isUp) "(확대)" else "(축소)"}")

        activity.onStateChanged(isUp)
    }

    // Unlike DefaultGestureListener, ending a pinch sends no release overlay here.
    override fun onPinchEnd() {
        // Only the session check runs, and onStateChanged has already received the pinch steps.
        activity.checkSession()
    }

    override fun onOneFingerRelease(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 한손가락 뗌 (%04d,%04d)".format(x.toInt(), y.toInt()))

        // Same rule as the move: only a zoomed view at scale 1.05 or above skips the release.
        if (!(activity.yeti_view.scale < 1.05f)) {
            if (!activity.yeti_view.isZoomed) {
                activity.sendScreenActionEvent(3, x, y)
                activity.removeOverlayView()
                activity.setControllerVisible(true)
            }
        } else {
            activity.sendScreenActionEvent(3, x, y)
            activity.removeOverlayView()
            activity.setControllerVisible(true)
        }

        // Clears suppressed after 200 ms. Handler() needs a Looper on the calling thread.
        Handler().postDelayed(SimpleGestureResetTask(this), doubleTapTimeout)
    }

    override fun onLeftClick(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 좌클릭 (%04d,%04d)".format(x.toInt(), y.toInt()))

        if (!suppressed) {
            val isDoubleTap =
                    (System.currentTimeMillis() - lastTapTime < doubleTapTimeout
                            && Utils.distance(x, y, lastTapX, lastTapY) < doubleTapDistance)

            val newX = if (isDoubleTap) lastTapX else x
            val newY = if (isDoubleTap) lastTapY else y

            // 더블 탭 업데이트
            lastTapTime = System.currentTimeMillis()
            lastTapX = x
            lastTapY = y

            // (더블 탭 좌표는 무조건 첫번째 좌표를 사용)

            activity.sendScreenActionEvent(1, newX, newY)
            activity.sendScreenActionEvent(3, newX, newY)

            // The overlay from a drag is not removed here. The release path has already done that.
            activity.showClickEffect(R.drawable.img_touch, newX + activity.yeti_view.x, newY + activity.yeti_view.y)
        }
        // Cleared whether or not the tap was sent, so the next tap is accepted.
        suppressed = false
    }

    // Idle drag, two-finger, right-click and wheel gestures are all ignored by this handler.
    override fun onIdleDrag(x: Double, y: Double) {
    }

    override fun onTwoFingerDrag(x: Double, y: Double) {
    }

    override fun onTwoFingerRelease(x: Double, y: Double) {
    }

    override fun onRightClick(x: Double, y: Double) {
    }

    override fun onWheelScroll(x: Double, y: Double) {
    }

    override fun onWheelRelease(x: Double, y: Double) {
    }

    override fun onWheelClick(x: Double, y: Double) {
    }
}
