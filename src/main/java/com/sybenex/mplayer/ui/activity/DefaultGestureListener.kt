/*
 * Turns FingerGestureDetector callbacks into numbered screen action events sent through
 * StreamingActivity. It also shows touch overlays and hides or restores the on-screen controller.
 * The flag suppressed is shared by all gestures: drags and wheel scrolls set it, and releases and
 * clicks clear it. A click that arrives mid-drag or shortly after a one-finger release is dropped
 * until GestureResetTask runs. Coordinates arrive in yeti_view's space, so yeti_view.x and
 * yeti_view.y are added before an overlay is placed in the activity.
 */
package com.sybenex.mplayer.ui.activity

import android.os.Handler
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.gesture.FingerGestureDetector
import kotlinx.android.synthetic.main.activity_streaming.*

/**
 * FingerGestureDetector.GestureListener 구현.
 * 제스쳐 콜백에 대한 처리
 *
 * @property activity 상위 Activity
 */
class DefaultGestureListener internal constructor(private val activity: StreamingActivity) : FingerGestureDetector.GestureListener {

    /**
     * 클릭 이벤트 발행 중복 방지
     */
    internal var suppressed: Boolean = false

    /**
     * 더블 클릭 판별을 위한 데이터 모음
     */
    private var lastTapTime = 0L
    // lastTapTime starts at 0, so the first tap never counts as a double tap: the current time
    // minus 0 is far more than 200.
    private var lastTapX = 0.0
    private var lastTapY = 0.0
    // Two taps form a double tap only if under 200 ms and under 15 dp apart.
    private val doubleTapTimeout = 200L
    // Compared with Utils.distance between the raw coordinates of two taps.
    private val doubleTapDistance = Utils.dp2px(activity, 15)

    /**
     * 마지막 한손가락 이동 지점 기억 (핀치 종료 시 사용)
     */
    private var touchX = 0.0
    // Written by onOneFingerMove and by onTwoFingerDrag when touch is enabled. Read only by
    // onPinchEnd.
    private var touchY = 0.0

    override fun onGestureIdle() {}

    override fun onOneFingerMove(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 한손가락 이동 (${x.toInt()},${y.toInt()})")

        // Stored before the zoom check, so a pinch that ends while zoomed still has a point to
        // send.
        touchX = x
        touchY = y

        // At scale 1.05 or above while zoomed, the move is only recorded and marked suppressed.
        // Nothing is sent to the activity.
        if ((!(activity.yeti_view.scale < 1.05f) && activity.yeti_view.isZoomed)) {
            suppressed = true
            return
        }

        if (activity.touchEnabled) {
            // Overlay 1 is sent only for the first move of a drag. Every move sends overlay 2.
            if (!suppressed) activity.sendScreenActionEvent(1, x, y)
            activity.sendScreenActionEvent(2, x, y)

            // The overlay follows the finger in activity coordinates.
            activity.showOverlay(R.drawable.img_touch, x + activity.yeti_view.x, y + activity.yeti_view.y)
            activity.setControllerVisible(false)
        }
        // This is set even when gestures are disabled. A click reported right after a drag is
        // ignored until the reset task runs.
        suppressed = true
    }

    override fun onPinchProgress(isUp: Boolean) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 핀치 중 ${if (isUp) "(확대)" else "(축소)"}")

        // Called on every pinch progress step with its direction, true for zooming in.
        activity.onStateChanged(isUp)
    }

    override fun onPinchEnd() {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 핀치 뗌")

        // The pinch callback carries no coordinates, so this uses the last point from a one-finger
        // move or two-finger drag.
        activity.sendScreenActionEvent(5, touchX, touchY)
        // The release event is sent before the session check runs.
        activity.checkSession()
    }

    override fun onOneFingerRelease(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 한손가락 뗌 (${x.toInt()},${y.toInt()})")

        // The release is skipped only when zoomed at scale 1.05 or above. This matches the early
        // return in onOneFingerMove.
        if (!(activity.yeti_view.scale < 1.05f)) {
            // For example, at scale 1.2 and not zoomed the release is sent. At scale 1.0 it is
            // sent whether or not the view is zoomed.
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

        // Clears suppressed after 200 ms. Handler() binds to the calling thread's Looper, so this
        // must run on a looper thread.
        Handler().postDelayed(GestureResetTask(this), doubleTapTimeout)
    }

    override fun onLeftClick(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 좌클릭 (${x.toInt()},${y.toInt()})")

        if (!suppressed) {
            var newX = x
            var newY = y

            // For example, taps at 1000 ms and 1150 ms about 10 px apart give 150 < 200 and a
            // short distance, so the second tap becomes a double tap.
            val isDoubleTap =
                    (System.currentTimeMillis() - lastTapTime < doubleTapTimeout
                            && Utils.distance(x, y, lastTapX, lastTapY) < doubleTapDistance)

            // lastTapTime is not refreshed on a double tap. A third quick tap is therefore
            // measured against the first tap.
            if (isDoubleTap) {
                /**
                 * 더블 클릭의 경우 첫번째 클릭의 지점으로 처리된다
                 */
                newX = lastTapX
                newY = lastTapY
                // A double tap sends only event 9, with no 1 and 3 pair for the second tap.
                activity.sendScreenActionEvent(9, newX, newY)
            } else {
                /**
                 * 더블 클릭 처리를 위해 첫번재 클릭 정보를 저장한다
                 */
                lastTapTime = System.currentTimeMillis()
                lastTapX = x
                lastTapY = y

                /**
                 * 일반적인 좌클릭 처리
                 */
                activity.sendScreenActionEvent(1, newX, newY)
                // A single tap is sent at once as a press (1) followed by a release (3).
                activity.sendScreenActionEvent(3, newX, newY)
            }

            /**
             * 클라이언트 좌표를 기기 좌표로 변경하기 위해 View의 상대적 위치를 더해준다
             */
            val clientX = newX + activity.yeti_view.x
            val clientY = newY + activity.yeti_view.y
            activity.showClickEffect(R.drawable.img_touch, clientX, clientY)
            // Clears any overlay left from a drag now that the click effect is shown.
            activity.removeOverlayView()
        }
        // This is cleared whether or not the click was handled, so the following click is
        // accepted.
        suppressed = false
    }

    override fun onIdleDrag(x: Double, y: Double) {
    }

    override fun onTwoFingerDrag(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 두손가락 드래그 (${x.toInt()},${y.toInt()})")

        if (activity.touchEnabled) {
            touchX = x
            touchY = y

            // Scaling stays suspended until onTwoFingerRelease turns it back on.
            activity.yeti_view.setScaleSuspend(true)
            // Overlay 4 is sent once per two-finger drag. The release clears the flag and sends
            // overlay 5.
            if (!suppressed) {
                // Set before sending, so later callbacks of the same drag skip event 4.
                suppressed = true
                activity.sendScreenActionEvent(4, x, y)
            }
            // Event 2 is sent on every drag callback, following the finger.
            activity.sendScreenActionEvent(2, x, y)

            /**
             * yeti_view 좌표계에서 계산된 좌표에 View의 위치를 더해 변환
             */
            activity.showOverlay(R.drawable.icon_mouse_right, x + activity.yeti_view.x, y + activity.yeti_view.y)
            activity.setControllerVisible(false)
        }
    }

    override fun onTwoFingerRelease(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 두손가락 뗌 (${x.toInt()},${y.toInt()})")

        // Scaling is turned back on before the release event goes out.
        activity.yeti_view.setScaleSuspend(false)
        activity.sendScreenActionEvent(5, x, y)
        activity.removeOverlayView()
        // Clearing the flag lets the next two-finger drag send event 4 again.
        suppressed = false
        activity.setControllerVisible(true)
    }

    override fun onRightClick(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 우클릭 (${x.toInt()},${y.toInt()})")

        // A right click sends the same 4 and 5 pair that begins and ends a two-finger drag, back
        // to back.
        activity.sendScreenActionEvent(4, x, y)
        activity.sendScreenActionEvent(5, x, y)

        activity.showClickEffect(R.drawable.icon_mouse_right, x + activity.yeti_view.x, y + activity.yeti_view.y)
        activity.removeOverlayView()
        suppressed = false
    }

    override fun onWheelScroll(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 휠 상하 (${x.toInt()},${y.toInt()})")
        // touchOffsetX keeps the y of the first scroll event of this wheel gesture. Every later
        // diff is measured from that y.
        if (!suppressed) {
            suppressed = true
            activity.touchOffsetX = y
        }

        // Each event adds its distance from the baseline, not from the previous event. For
        // example, a baseline of 100 followed by y values 130 and 160 adds 30 and then 60, giving
        // 90. A following 190 adds 90 for 180, which sends 120 and keeps 60.
        val diff = y - activity.touchOffsetX
        activity.touchOffsetY = activity.touchOffsetY + diff

        // A diff of 0 shows the up icon.
        if (diff > 0) {
            activity.showOverlay(R.drawable.icon_mouse_down, x + activity.yeti_view.x, y + activity.yeti_view.y)
        } else {
            activity.showOverlay(R.drawable.icon_mouse_up, x + activity.yeti_view.x, y + activity.yeti_view.y)
        }

        LogUtils.d(StreamingActivity.tag, "Wheel Diff : ${activity.touchOffsetY.toInt()}")
        // Only whole multiples of 120 are sent and the rest is kept. For example, 250 sends 240
        // and leaves 10, and -130 sends -120 and leaves -10. Exactly ±120 sends nothing yet.
        if (activity.touchOffsetY > 120 || activity.touchOffsetY < -120) {
            val deltaY = (activity.touchOffsetY.toInt() / 120) * 120
            activity.touchOffsetY = activity.touchOffsetY - deltaY
            LogUtils.d(StreamingActivity.tag, "보낸 양 : $deltaY")
            LogUtils.d(StreamingActivity.tag, "남은 양 : ${activity.touchOffsetY.toInt()}")
            LogUtils.d(StreamingActivity.tag, "")
            // Event 8 carries the whole-120 amount. Its sign gives the direction.
            activity.sendWheelEvent(8, deltaY)
        }

    }

    override fun onWheelRelease(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 휠 뗌 (${x.toInt()},${y.toInt()})")
        suppressed = false
        // Both offsets are zeroed so the next wheel gesture takes a fresh baseline.
        activity.touchOffsetY = 0.0
        activity.touchOffsetX = 0.0
        activity.removeOverlayView()
    }

    override fun onWheelClick(x: Double, y: Double) {
        LogUtils.d(StreamingActivity.tag, "FingerGesture Callback 휠 클릭 (${x.toInt()},${y.toInt()})")
        // A wheel click is sent as press 6 then release 7 at the same point.
        activity.sendScreenActionEvent(6, x, y)
        activity.sendScreenActionEvent(7, x, y)

        activity.showClickEffect(R.drawable.icon_mouse_wheel, x + activity.yeti_view.x, y + activity.yeti_view.y)
        activity.removeOverlayView()
        suppressed = false
    }
}
