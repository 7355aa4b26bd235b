/*
 * Runs one remote game streaming session: it reads the game card from the launching intent,
 * connects yeti_view to that game's room, and lays the video out for portrait chat mode or
 * landscape play mode. Touches, chat input and on-screen controller presses become JSON commands
 * sent through yeti_view.sendEvent. View callbacks, the companion-level handlers and local
 * broadcasts all lead to one of two outcomes: the session is rebuilt through startGame or
 * setupChatAndCallbacks, or it is torn down through disconnect. The disconnecting flag is shared
 * by all these paths: it is set before the stream is dropped so the close and error callbacks that
 * follow stay quiet, and it is cleared when a stream reports ready. Layout is computed from
 * gameItem.configure width and height, which onVideoSizeChanged keeps current, so updateLayout
 * must run again after any size or orientation change.
 */
package com.sybenex.mplayer.ui.activity

import android.animation.Animator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.hold1.keyboardheightprovider.KeyboardHeightProvider
import com.sybenex.android.mop.NcAuth
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcLogger
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.NcResult
import com.sybenex.android.mop.NcUser
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.mplayer.App
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.CountdownTimer
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.ForegroundDetector
import com.sybenex.mplayer.common.DeviceIdWhitelist
import com.sybenex.mplayer.common.GameCodeHelper
import com.sybenex.mplayer.common.KeyButtonLayout
import com.sybenex.mplayer.common.MainThreadRunner
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.PreferenceUtil
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.environment.Environment2
import com.sybenex.mplayer.environment.orientation.OrientationObserver
import com.sybenex.mplayer.gesture.GestureHandler
import com.sybenex.mplayer.model.CardViewData
import com.sybenex.mplayer.model.ChannelItemData
import com.sybenex.mplayer.model.ChatItemData
import com.sybenex.mplayer.model.ChatType
import com.sybenex.mplayer.model.ChatUser
import com.sybenex.mplayer.model.CoordinateData
import com.sybenex.mplayer.model.ErrorData
import com.sybenex.mplayer.model.GateCardData
import com.sybenex.mplayer.model.Region
import com.sybenex.mplayer.network.AuthApis
import com.sybenex.mplayer.network.NetworkChangeReceiver
import com.sybenex.mplayer.ui.custom.ClickEffectView
import com.sybenex.mplayer.ui.custom.chat.ChatLandView
import com.sybenex.mplayer.ui.custom.controller.ControlResetListener
import com.sybenex.mplayer.ui.custom.controller.JoypadFourWayListener
import com.sybenex.mplayer.ui.custom.controller.ScaleChangedCoordinateListener
import com.sybenex.mplayer.ui.dialog.CoachMarkDialog
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog
import com.sybenex.mplayer.ui.dialog.ConfirmDialog
import com.sybenex.mplayer.ui.dialog.GameMessageDialog
import com.sybenex.mplayer.ui.dialog.SettingsDialog
import com.sybenex.yetisdk.ErrorData2
import com.sybenex.yetisdk.MessageListener
import com.sybenex.yetisdk.YetiClient
import com.sybenex.yetisdk.YetiView
import java.io.Serializable
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.android.synthetic.main.activity_streaming.*
import org.json.JSONObject

class StreamingActivity : SessionBaseActivity() {

    // tl: joypad directions are sent as virtual keys
    private val highPrecisionFourWay: JoypadFourWayListener
        get() = object : JoypadFourWayListener {

            // Each read of highPrecisionFourWay builds a new listener with its own four flags, so
            // the object handed to setJoypadFourWayListener keeps a private record of which
            // virtual keys it pressed. Judging by the sends below, 0, 1, 2 and 3 are used for
            // left, right, up and down.
            private var isUpKeyDown = false
            private var isDownKeyDown = false
            private var isLeftKeyDown = false
            private var isRightKeyDown = false

            // Before a new direction is pressed, every other direction still flagged down is
            // released, so the game never holds two opposite keys. For example, going from
            // down-left to up sends "3_up", then "0_up", then "2_down".
            override fun onUp() {
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("2_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = false
            }

            override fun onDown() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("3_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = false
                isRightKeyDown = false
            }

            override fun onLeft() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("0_down")
                isUpKeyDown = false
                isDownKeyDown = false
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            override fun onRight() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                sendVirtualKeyEvent("1_down")
                isUpKeyDown = false
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            // A diagonal presses two keys. Only the keys outside the diagonal are released first,
            // so a key that is already held and stays in the new diagonal (up, when coming from
            // up) is pressed again without an up in between.
            override fun onUpRight() {
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                sendVirtualKeyEvent("2_down")
                sendVirtualKeyEvent("1_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            override fun onUpLeft() {
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("2_down")
                sendVirtualKeyEvent("0_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            override fun onDownRight() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                sendVirtualKeyEvent("3_down")
                sendVirtualKeyEvent("1_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            override fun onDownLeft() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("3_down")
                sendVirtualKeyEvent("0_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            // Sends an up event for each direction whose flag is set, whenever the joypad reports
            // no direction.
            override fun onNone() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
            }
        }

    /**
     * Uses the same release-then-press pattern on virtual keys 0 to 3 as the tl listener, and is
     * also rebuilt with fresh flags on each read. setupController installs it for bnsr and
     * bnsrtest, together with the camera stick.
     */
    private val bnsJoypadListener: JoypadFourWayListener
        get() = object : JoypadFourWayListener {

            private var isUpKeyDown = false
            private var isDownKeyDown = false
            private var isLeftKeyDown = false
            private var isRightKeyDown = false

            override fun onUp() {
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("2_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = false
            }

            override fun onDown() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("3_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = false
                isRightKeyDown = false
            }

            override fun onLeft() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("0_down")
                isUpKeyDown = false
                isDownKeyDown = false
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            override fun onRight() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                sendVirtualKeyEvent("1_down")
                isUpKeyDown = false
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            override fun onUpRight() {
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                sendVirtualKeyEvent("2_down")
                sendVirtualKeyEvent("1_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            override fun onUpLeft() {
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("2_down")
                sendVirtualKeyEvent("0_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            override fun onDownRight() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                sendVirtualKeyEvent("3_down")
                sendVirtualKeyEvent("1_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            override fun onDownLeft() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
                sendVirtualKeyEvent("3_down")
                sendVirtualKeyEvent("0_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            override fun onNone() {
                if (isUpKeyDown) sendVirtualKeyEvent("2_up")
                if (isDownKeyDown) sendVirtualKeyEvent("3_up")
                if (isLeftKeyDown) sendVirtualKeyEvent("0_up")
                if (isRightKeyDown) sendVirtualKeyEvent("1_up")
            }
        }

    // lin2: joypad directions are sent as arrow keys
    private val linJoypadListener: JoypadFourWayListener
        get() = object : JoypadFourWayListener {

            // Uses the same release-then-press order as the virtual-key listeners, but with named
            // arrow keys through sendKeyEvent. For example, moving from right to up-left sends
            // "right_up", "up_down", "left_down".
            private var isUpKeyDown = false
            private var isDownKeyDown = false
            private var isLeftKeyDown = false
            private var isRightKeyDown = false

            override fun onUp() {
                if (isDownKeyDown) sendKeyEvent("down_up")
                if (isLeftKeyDown) sendKeyEvent("left_up")
                if (isRightKeyDown) sendKeyEvent("right_up")
                sendKeyEvent("up_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = false
            }

            override fun onDown() {
                if (isUpKeyDown) sendKeyEvent("up_up")
                if (isLeftKeyDown) sendKeyEvent("left_up")
                if (isRightKeyDown) sendKeyEvent("right_up")
                sendKeyEvent("down_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = false
                isRightKeyDown = false
            }

            override fun onLeft() {
                if (isUpKeyDown) sendKeyEvent("up_up")
                if (isDownKeyDown) sendKeyEvent("down_up")
                if (isRightKeyDown) sendKeyEvent("right_up")
                sendKeyEvent("left_down")
                isUpKeyDown = false
                isDownKeyDown = false
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            override fun onRight() {
                if (isUpKeyDown) sendKeyEvent("up_up")
                if (isDownKeyDown) sendKeyEvent("down_up")
                if (isLeftKeyDown) sendKeyEvent("left_up")
                sendKeyEvent("right_down")
                isUpKeyDown = false
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            override fun onUpRight() {
                if (isDownKeyDown) sendKeyEvent("down_up")
                if (isLeftKeyDown) sendKeyEvent("left_up")
                sendKeyEvent("up_down")
                sendKeyEvent("right_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            override fun onUpLeft() {
                if (isDownKeyDown) sendKeyEvent("down_up")
                if (isRightKeyDown) sendKeyEvent("right_up")
                sendKeyEvent("up_down")
                sendKeyEvent("left_down")
                isUpKeyDown = true
                isDownKeyDown = false
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            override fun onDownRight() {
                if (isUpKeyDown) sendKeyEvent("up_up")
                if (isLeftKeyDown) sendKeyEvent("left_up")
                sendKeyEvent("down_down")
                sendKeyEvent("right_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = false
                isRightKeyDown = true
            }

            override fun onDownLeft() {
                if (isUpKeyDown) sendKeyEvent("up_up")
                if (isRightKeyDown) sendKeyEvent("right_up")
                sendKeyEvent("down_down")
                sendKeyEvent("left_down")
                isUpKeyDown = false
                isDownKeyDown = true
                isLeftKeyDown = true
                isRightKeyDown = false
            }

            override fun onNone() {
                if (isUpKeyDown) sendKeyEvent("up_up")
                if (isDownKeyDown) sendKeyEvent("down_up")
                if (isLeftKeyDown) sendKeyEvent("left_up")
                if (isRightKeyDown) sendKeyEvent("right_up")
            }
        }

    /**
     * Tracks the lock icon animation around pinch zoom. onStateChanged moves NORMAL or
     * EXPANDED_STOP into PINCH_START and then PINCH_NOW. checkSession moves to EXPANDED_STOP, or
     * back to NORMAL once the scale is 1.0.
     */
    private enum class StreamingState {
        NORMAL, EXPANDED_STOP, PINCH_START, PINCH_NOW
    }

    /**
     * One queued lock icon animation. duration is how long runSessionCheck waits before it starts
     * the next task, and each caller passes the same value as its animation length.
     */
    private data class ScreenLockAnim(val task: () -> Unit, val duration: Long)

    /**
     * Card of the game being streamed. startGame, onResume, the GameInfoChanges handler and the
     * foreground listener replace it, and each of them also copies it into lastCardData.
     */
    private var gameItem = CardViewData()
    /**
     * Set from the game code: "lin" in startGame, "lin" or "lintest" in onCreate. When true,
     * orientation follows the observer instead of being pinned to landscape.
     */
    private var useSensorOrientation = false
    private var welcomeShown = false
    /**
     * Guards every teardown path. disconnect and some error and status branches set it, and the
     * close, error, background and network handlers return early while it is true, so a closing
     * session shows no further dialogs and does not reconnect.
     */
    private var disconnecting = false
    internal var touchOffsetX = 0.0
    internal var touchOffsetY = 0.0
    /**
     * Size of the video view at the last landscape touch, set in the touch listener and reported
     * by sendScreenActionEvent and sendWheelEvent. It stays -1 until the first such touch.
     */
    private var screenWidth = -1
    private var screenHeight = -1
    /**
     * Video width divided by height. It starts at 16:9 and updateLayout recomputes it from the
     * reported video size.
     */
    private var aspectRatio = 16f / 9f
    /**
     * The single persistent click effect, managed by showOverlay and removeOverlayView. It is
     * separate from the short-lived views that showClickEffect creates.
     */
    internal var overlayView: ClickEffectView? = null
    private var keyboard_provider: KeyboardHeightProvider? = null
    /**
     * Endless timer started in onCreate whose ticks set touchEnabled back to true; disconnect
     * stops it.
     */
    private var ticker = CountdownTimer()
    internal var touchEnabled = true
    private var streamingState = StreamingState.NORMAL
    /**
     * The head element stays queued while its animation runs, which is how enqueueLockAnim can
     * tell whether a chain is already running.
     */
    private var taskQueue: Queue<ScreenLockAnim> = ConcurrentLinkedQueue()
    /**
     * Only one subscription is kept: startGame stops the observer before observing again.
     */
    private val orientationObserver = OrientationObserver()

    /**
     * Turns joypad deflection into a click at a point around the game screen center. For example,
     * a 1280x720 game with coordinates (1, 1) gives x = 640 + 128 = 768 and y = 360 - 72 = 288,
     * sent as mode 1 and then mode 3.
     */
    private val joypadCoordinateListener: ControlResetListener
        get() = object : ControlResetListener {

            private var beforeMouseX = 0f
            private var beforeMouseY = 0f

            // Sends mode 3 with width, height and point all doubled, for example 2560x1440 at
            // (1536, 576), which is the same relative position as the last move.
            override fun onRelease() {
                sendActionEvent(3, (gameItem.configure.width * 2).toDouble(), (gameItem.configure.height * 2).toDouble(), (beforeMouseX * 2).toDouble(), (beforeMouseY * 2).toDouble())
            }

            override fun onMove(coordinateX: Float, coordinateY: Float) {
                val startX = gameItem.configure.width / 2.0f
                val startY = gameItem.configure.height / 2.0f
                beforeMouseX = startX + gameItem.configure.width / 10.0f * coordinateX
                beforeMouseY = startY - gameItem.configure.height / 10.0f * coordinateY
                sendActionEvent(1, gameItem.configure.width.toDouble(), gameItem.configure.height.toDouble(), beforeMouseX.toDouble(), beforeMouseY.toDouble())
                sendActionEvent(3, gameItem.configure.width.toDouble(), gameItem.configure.height.toDouble(), beforeMouseX.toDouble(), beforeMouseY.toDouble())
            }
        }

    /**
     * Forwards the camera stick as stick type 2. Moves use stick mode 1; the stop sends mode 2
     * with the last values and then zeroes them.
     */
    private val cameraCoordinateListener: ScaleChangedCoordinateListener
        get() = object : ScaleChangedCoordinateListener {

            private var beforeRadianX = 0
            private var beforeRadianY = 0

            override fun onStop() {
                sendVirtualJoystickEvent(2, 2, beforeRadianX, beforeRadianY)
                beforeRadianX = 0
                beforeRadianY = 0
            }

            override fun onMove(currentRadianX: Float, currentRadianY: Float) {
                // Scales by 32767, the largest signed 16-bit value. An input of 0.5 becomes 16383
                // after toInt truncation.
                beforeRadianX = (currentRadianX * 32767.0f).toInt()
                beforeRadianY = (currentRadianY * 32767.0f).toInt()
                sendVirtualJoystickEvent(2, 1, beforeRadianX, beforeRadianY)
            }
        }

    // lin2: camera is moved by dragging the mouse with the right button held
    private val linCameraListener: ScaleChangedCoordinateListener
        get() = object : ScaleChangedCoordinateListener {

            // cameraX and cameraY hold the dragged cursor in game-screen pixels. Their screen-size
            // starting values are replaced by the game center on the first move of each drag.
            private var isDragging = false
            private var cameraX = Environment2.getScreenWidth().toFloat() / 2
            private var cameraY = Environment2.getScreenHeight() / 2f

            // Ends the drag with mode 5 at the last clamped cursor position, and arms the next
            // move to start a new drag from the center.
            override fun onStop() {
                isDragging = false
                sendActionEvent(5, gameItem.configure.width.toDouble(), gameItem.configure.height.toDouble(), cameraX.toDouble(), cameraY.toDouble())
            }

            override fun onMove(currentRadianX: Float, currentRadianY: Float) {
                // On the first move of a drag, the cursor is recentered and mode 4 is sent once,
                // before any mode 2 moves.
                if (!isDragging) {
                    isDragging = true
                    cameraX = gameItem.configure.width.toFloat() / 2
                    cameraY = gameItem.configure.height / 2f
                    sendActionEvent(4, gameItem.configure.width.toDouble(), gameItem.configure.height.toDouble(), cameraX.toDouble(), cameraY.toDouble())
                }
                // Each move shifts the cursor by 100 pixels per unit of input. y is subtracted, as
                // in joypadCoordinateListener, so positive input moves the cursor toward the top
                // of the screen.
                cameraX += currentRadianX * 100.0f
                cameraY -= currentRadianY * 100.0f
                // keep the cursor inside 10% .. 90% of the game screen
                if (cameraX >= gameItem.configure.width / 10 * 9) {
                    // The bounds use integer division. For example, a width of 1285 gives limits
                    // of 128 and 1152, so the cursor stays within 128..1152.
                    cameraX = (gameItem.configure.width / 10 * 9).toFloat()
                }
                if (cameraX <= gameItem.configure.width / 10) {
                    cameraX = (gameItem.configure.width / 10).toFloat()
                }
                if (cameraY >= gameItem.configure.height / 10 * 9) {
                    cameraY = (gameItem.configure.height / 10 * 9).toFloat()
                }
                if (cameraY <= gameItem.configure.height / 10) {
                    cameraY = (gameItem.configure.height / 10).toFloat()
                }
                sendActionEvent(2, gameItem.configure.width.toDouble(), gameItem.configure.height.toDouble(), cameraX.toDouble(), cameraY.toDouble())
            }
        }

    /**
     * A new LinGestureListener is created on each read; setupScreenRenderer reads it only for lin
     * and lintest.
     */
    private val linGestureListener: GestureHandler.GestureListener
        get() = LinGestureListener(this)

    /**
     * The gesture listener for every other game code, also created fresh on each read.
     */
    private val defaultGestureListener: GestureHandler.GestureListener
        get() = DefaultGestureListener(this)

    /**
     * Shared by both chat views: sends the message with its chat type as a chat textInput event.
     */
    private val onChatMessage: (ChatItemData) -> Unit = { chatItemData ->
        sendChatEvent(chatItemData.chatType.toInt(), chatItemData.message)
    }

    /**
     * While the landscape chat is open, the action button and the controller are hidden. On close,
     * the controller visibility comes from the stored per-user, per-game preference, not from its
     * earlier state.
     */
    private val onChatShown: (Boolean) -> Unit = { shown ->
        if (shown) {
            action_fab.visibility = View.GONE
            setControllerVisible(false)
        } else {
            action_fab.visibility = View.VISIBLE
            setControllerVisible(PreferenceUtil.getYetiControllerEnable(NcUser.getUserId(), gameItem.gameCode))
        }
    }

    /**
     * Registered with the app lifecycle in onCreate and removed in onDestroy. It drops the stream
     * when the app goes to the background and rebuilds it on return, and skips both while a
     * disconnect is in progress.
     */
    private val backupListener = object : ForegroundDetector.AppForegroundListener {
        override fun onBecameForeground() {
            LogUtils.i(tag, "YetiStreamingActivity initBackgroundListener onForeground")
            if (disconnecting) return
            keyboard_provider?.onResume()
            // Reloads the card from the intent extra, which startGame keeps pointing at the
            // current game.
            if (gameItem == null) {
                val serial: Serializable? = intent?.getSerializableExtra("card_view_data")
                if (serial != null) {
                    gameItem = serial as CardViewData
                    lastCardData = gameItem
                }
            }
            // The order matters here: layout is first restored from the saved video size. The
            // client then logs in again, and only after a successful login does
            // setupChatAndCallbacks reconnect the view.
            verifySession()
            updateLayout(gameItem.configure.width, gameItem.configure.height)
            chat_port.setEmptyState(gameItem.characterName.isNotEmpty())
            chat_land.setEmptyState(gameItem.characterName.isNotEmpty())
            showProgress(true)
            loginCligate {
                LogUtils.d(tag, "streamingState == StreamingState.PAUSE LoginCligate Again")
                toastMessage("Cligate 연결")
                setupChatAndCallbacks()
            }
        }

        override fun onBecameBackground() {
            LogUtils.i(tag, "YetiStreamingActivity initBackgroundListener onBackground")
            if (disconnecting) return
            keyboard_provider?.onPause()
            // The video is hidden and the stream dropped before logout; onBecameForeground rebuilds
            // both.
            video_container.visibility = View.INVISIBLE
            yeti_view.disconnect()
            logoutCligate {
                toastMessage("Cligate 해제")
            }
        }
    }

    /**
     * Finishes the activity when a local "streaming_close" broadcast arrives; it is registered in
     * onCreate.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    /**
     * Handles "game_push" broadcasts only when both the game client id and the play app id match
     * the current card. A new message lights the menu alarm, and non-empty text goes to the event
     * banner.
     */
    private val gamePushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val gameBadgeCount = intent.getIntExtra("badge_count", -1)
            val newBadge: Boolean = intent.getBooleanExtra("new_message", false)
            val pushMsg: String? = intent.getStringExtra("message")
            val gameClientId: String = intent.getStringExtra("game_client_id") ?: ""
            val playId: String = intent.getStringExtra("play_app_id") ?: ""

            if ((gameClientId == gameItem.gameClientId) && (playId == gameItem.playAppId)) {
                if (newBadge) menu.enableAlarm()
                if (TextUtils.isEmpty(pushMsg).not()) {
                    event_message.setMessage(pushMsg!!)
                }
            }
        }
    }

    /**
     * A "push_on_streaming" broadcast switches the running session to the card it carries, through
     * startGame, without leaving the activity.
     */
    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.d(tag, "[Push On Streaming] %s", intent.dataString)
            val data = intent.getSerializableExtra("card_view_data") as CardViewData
            LogUtils.d(tag, "otherPushClickReceiver : $data")
            startGame(data)
        }
    }

    /**
     * Saves the current game code and then reports the active game flags as the logger's user
     * group. It is called on start, resume, pause and around game switches.
     */
    private fun applyUserGroup() {
        val gameCode = gameItem.gameCode
        GameCodeHelper.INSTANCE.saveLastGameCode(gameCode)
        NcLogger.setUserGroup(GameCodeHelper.INSTANCE.getActiveGameFlags(), null)
    }

    /**
     * Installed once from onCreate. Both chat views share onChatMessage; only the landscape view
     * reports its shown state and raw text input.
     */
    private fun setupChatListeners() {
        chat_port.onChatMessage = onChatMessage
        chat_land.onChatMessage = onChatMessage
        chat_land.onChatShown = onChatShown
        chat_land.onTextInput = object : ChatLandView.OnTextInputListener {
            override fun onDelete() {
                LogUtils.d(tag, "TextInputDialog onDelete")
                // backspace
                sendTextEvent(StringBuilder().appendCodePoint(0x08).toString())
            }

            // Input made only of whitespace is dropped. trim with it <= ' ' also strips control
            // characters, so a lone tab sends nothing.
            override fun onSubmit(message: String) {
                LogUtils.d(tag, "TextInputDialog onSubmit : $message")
                if (!TextUtils.isEmpty(message.trim { it <= ' ' })) {
                    sendTextEvent(message)
                }
            }

            // Sends the text even when it is empty, then an Enter: tl, bnsr and bnsrtest get an
            // "enter" key event, and every other game gets a newline as text.
            override fun onReturn(message: String) {
                LogUtils.d(tag, "TextInputDialog onReturn : $message")
                sendTextEvent(message)
                LogUtils.d(tag, "TextInputDialog onReturn (Enter)")
                when (gameItem.gameCode) {
                    "tl", "bnsr", "bnsrtest" -> sendKeyEvent("enter")
                    else -> sendTextEvent("\n")
                }
            }
        }
    }

    /**
     * Installs the YetiView callbacks and the two companion handlers. onCreate calls it before
     * setupChatAndCallbacks, so the callbacks of the first connection reach this activity.
     */
    private fun setupStreamingListeners() {
        yeti_view.setStreamingEventListener(object : YetiView.StreamingEventListener {
            // Clears disconnecting so the guarded handlers work again for this stream, then shows
            // the video through callConnected.
            override fun onStreamingReady() {
                disconnecting = false
                callConnected()
            }

            // updateLayout uses the new size directly. The size is then stored so later layout
            // passes, orientation changes and controller coordinates use it.
            override fun onVideoSizeChanged(width: Int, height: Int) {
                updateLayout(width, height)
                gameItem.configure.width = width
                gameItem.configure.height = height
            }

            override fun onStreamingError(yetiError: ErrorData2) {
                disconnectWithError(yetiError)
            }

            override fun onStreamingMessage(data: JSONObject) {
                LogUtils.d(tag, "StreamingEventListener onDataChannel: $data")
                // Missing fields fall back to an empty string or 0 through optString and optInt.
                val command = data.optString("command")
                val value = data.optString("value")
                val type = data.optInt("type")
                when (command) {
                    "KeyboardShow" -> {
                        // Ignored in portrait, where updateLayout has already hidden chat_land.
                        if (isPortrait()) return
                        when (value) {
                            "0" -> runOnUiThread {
                                chat_land.hide()
                            }
                            "1" -> runOnUiThread {
                                chat_land.showKeyboard(type)
                            }
                        }
                    }
                    "ChatMsg" -> {
                        // This return exits only onStreamingMessage, so an empty or missing data
                        // array adds nothing.
                        val chattingData = data.optJSONArray("data")
                        if (chattingData == null || chattingData.length() <= 0) return
                        val chattingList = ArrayList<ChatItemData>()
                        for (i in 0 until chattingData.length()) {
                            val chatOrder = chattingData.optJSONObject(i).optInt("order")
                            val id = chattingData.optJSONObject(i).optString("id")
                            val msg = chattingData.optJSONObject(i).optString("msg")
                            val chatType = chattingData.optJSONObject(i).optInt("type")
                            val userRank = chattingData.optJSONObject(i).optInt("rank")
                            val chatItemData = ChatItemData(chatOrder, ChatType.Companion.get(chatType), ChatUser(id, userRank), msg)
                            chattingList.add(chatItemData)
                        }
                        // Entries are sorted by their order field before both chat views receive
                        // the same list.
                        chattingList.sortBy { it.order }
                        runOnUiThread {
                            chat_port.addChats(chattingList)
                            chat_land.addChats(chattingList)
                        }
                    }
                    "ChannelInfo" -> {
                        val channelInfoData = data.optJSONArray("data")
                        if (channelInfoData == null || channelInfoData.length() <= 0) return
                        val channelInfoList = ArrayList<ChannelItemData>()
                        for (i in 0 until channelInfoData.length()) {
                            val channelOrder = channelInfoData.optJSONObject(i).optInt("order")
                            val channelName = channelInfoData.optJSONObject(i).optString("name")
                            val channelFilterStr = channelInfoData.optJSONObject(i).optString("filter")
                            // The filter is a space-separated list of ints. Tokens that are not
                            // numbers are skipped, so "1 2 x 4" gives [1, 2, 4].
                            val channelFilter = channelFilterStr.split(" ").mapNotNull { it.toIntOrNull() }
                            val chatTypeList = ChatType.Companion.getChatTypesWithFilter(channelFilter)
                            val channelItemData = ChannelItemData(channelOrder, channelName, chatTypeList)
                            channelInfoList.add(channelItemData)
                        }
                        channelInfoList.sortBy { it.order }
                        runOnUiThread {
                            chat_port.setupChannels(gameItem.characterName, channelInfoList)
                            chat_land.showWithChannels(gameItem.characterName, channelInfoList)
                        }
                    }
                }
            }

            // A close during a deliberate disconnect is ignored. Otherwise the user is told, and
            // the activity ends when the dialog is dismissed.
            override fun onStreamingClosed() {
                if (disconnecting) return
                CommonAlertDialog.show(this@StreamingActivity, resources.getString(R.string.streaming_agent_disconnected))
                    .setOnDismissListener { disconnect() }
            }
        })

        // The error callback that onYetiError reaches. Unless a disconnect is already in progress,
        // it drops the stream and, for every code except 3001, 3002 and 3004, posts an error
        // dialog to the main looper.
        yetiErrorHandler = { yetiError ->
            LogUtils.e(tag, "cligateErrorHandler yetiError : $yetiError")
            if (!disconnecting) {
                yeti_view.disconnect()
                when (yetiError.code) {
                    3001, 3002, 3004 -> {
                    }
                    else -> Handler(mainLooper).post {
                        CommonErrorDialog.Companion.showYetiErrorDialog(this, ErrorCodes.streaming(), yetiError)
                    }
                }
            }
        }

        // The status callback that onGameStatus reaches. UserLogout and LeaveRoom act only while
        // disconnecting is false and then set it; GameInfoChanges only refreshes the card.
        gameStatusHandler = { command ->
            LogUtils.d(tag, "gameStatusHandler command : $command")
            when (command) {
                "UserLogout" -> {
                    if (!disconnecting) {
                        disconnecting = true
                        CommonAlertDialog.show(this, resources.getString(R.string.streaming_agent_disconnected))
                            .setPositiveListener { finish() }
                    }
                }
                "LeaveRoom" -> {
                    // Waits 500 ms before checking the flag, so a disconnect started within that
                    // window suppresses the dialog.
                    Handler().postDelayed({
                        if (!disconnecting) {
                            disconnecting = true
                            CommonAlertDialog.show(this, getString(R.string.streaming_agent_error_ncs))
                                .setOnDismissListener { disconnect() }
                        }
                    }, 500)
                }
                "GameInfoChanges" -> {
                    // Fetches the game list again and replaces gameItem with the card that has the
                    // same room id. If the fetch fails, the activity ends after the alert.
                    YetiClient.getGameList(DeviceIdWhitelist.instance.deviceIds, object : MessageListener {
                        override fun handleEvent(error: ErrorData2) {
                            val message = String.format(getString(R.string.error_common_content), ErrorCodes.gameNotify(), error.code)
                            CommonAlertDialog.show(this@StreamingActivity, message)
                                .setPositiveListener { finish() }
                        }

                        override fun handleMessage(result: JSONObject) {
                            val allCardDataList = Gson().fromJson(result.toString(), GateCardData::class.java).allCardData
                            for (cardData in allCardDataList) {
                                // If several cards share the room id, the last one in the list
                                // wins.
                                if (cardData.roomId == gameItem.roomId) {
                                    gameItem = cardData
                                    lastCardData = gameItem
                                    chat_port.setEmptyState(cardData.characterName.isNotEmpty())
                                    chat_land.setEmptyState(cardData.characterName.isNotEmpty())
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Configures the on-screen controller for the current game. Every updateLayout calls it, so
     * listeners and the preset are applied again on each layout pass; it does nothing in portrait.
     */
    private fun setupController() {
        if (isPortrait()) return

        yeticontroller.setGameCode(gameItem.gameCode)

        // button preset of the game, e.g. "lin2" -> "lin210"
        yeticontroller.loadPreset(gameItem.gameCode + "10")

        // Edit mode hides the lock icon. Leaving edit mode shows the icon again only while the
        // view is zoomed past scale 1.0.
        yeticontroller.setEditModeOnOffListener { isEdit ->
            img_lockscreen.visibility = when (isEdit) {
                true -> View.GONE
                false -> if (yeti_view.scale > 1.0f) View.VISIBLE else View.GONE
            }
        }
        yeticontroller.setVirtualStickThreshold(0.5f)

        // Only these game codes get a joypad or camera listener here; any other code gets neither.
        when (gameItem.gameCode) {
            "tl" -> {
                yeticontroller.setJoypadEnable(true)
                yeticontroller.setJoypadFourWayListener(highPrecisionFourWay)
            }
            "lin", "lintest" -> {
                yeticontroller.setJoypadEnable(true)
                yeticontroller.setJoypadCoordinateListener(joypadCoordinateListener)
            }
            "bnsr", "bnsrtest" -> {
                yeticontroller.setJoypadEnable(true)
                yeticontroller.setCameraEnable(true)
                yeticontroller.setJoypadFourWayListener(bnsJoypadListener)
                yeticontroller.setCameraCoordinateListener(cameraCoordinateListener)
            }
            "lin2", "lin2test" -> {
                yeticontroller.setJoypadEnable(true)
                yeticontroller.setCameraEnable(true)
                yeticontroller.setJoypadFourWayListener(linJoypadListener)
                yeticontroller.setCameraCoordinateListener(linCameraListener)
            }
        }

        // initialize runs after the enables and listeners above are set, and the default buttons
        // below are applied after it.
        yeticontroller.initialize()

        // default buttons on first launch
        if (!PreferenceUtil.getControllerInit(gameItem.gameCode)) {
            // Applied only the first time for each game code, tracked in preferences, so buttons
            // set later are not overwritten on the next launch.
            yeticontroller.setButtons(KeyButtonLayout(this, view_window).getButtonsForGame(gameItem.gameCode))
            PreferenceUtil.putControllerInit(gameItem.gameCode, true)
        }

        // keyCode joins its parts with "_". Two parts mean a modifier, a mouse action or two keys;
        // one part means a single key or a virtual key.
        yeticontroller.setOnKeyListener { keyCode, touchX, touchY ->
            val keys = keyCode.split("_")
            // Codes with three or more parts fall through to the single-key branch and send only
            // their first part.
            if (keys.size == 2) {
                // Modifier combinations such as "ctrl_c" are sent as one key string. Other pairs
                // such as "a_b" are split into two key events, "a" and then "b".
                when (keys[0]) {
                    "alt", "ctrl", "shift" -> sendKeyEvent(keyCode)
                    "mouse" -> {
                        // The touch is converted to video coordinates by removing the view offset
                        // and the letterbox. For example, a 2400x1080 screen at scale 1 with a
                        // 16:9 view takes the else branch: fullW becomes 1920, fullH stays 1080,
                        // and x is reduced by (2400 - 1920) / 2 = 240.
                        val zoomRatio = (yeti_view.viewWidth.toFloat()) / yeti_view.viewHeight
                        val screenRatio = Environment2.getScreenWidth().toFloat() / Environment2.getScreenHeight()
                        var fullW = Environment2.getScreenWidth() * yeti_view.scale.toDouble()
                        var fullH = Environment2.getScreenHeight() * yeti_view.scale.toDouble()
                        var x = touchX.toDouble() - yeti_view.x
                        var y = touchY.toDouble() - yeti_view.y
                        // remove the letterbox offset from the touch point
                        if (zoomRatio > screenRatio) {
                            fullH -= (fullH - (fullW / zoomRatio))
                            y -= (Environment2.getScreenHeight().toDouble() - (fullH / yeti_view.scale)) / 2
                        } else {
                            fullW -= (fullW - (zoomRatio * fullH))
                            x -= (Environment2.getScreenWidth().toDouble() - (fullW / yeti_view.scale)) / 2
                        }

                        // Each mouse button sends a pair of action modes at the same point: 1 and
                        // 3 for left, 4 and 5 for right, 6 and 7 for the wheel.
                        when (keys[1]) {
                            "left" -> {
                                sendActionEvent(1, fullW, fullH, x, y)
                                sendActionEvent(3, fullW, fullH, x, y)
                            }
                            "right" -> {
                                sendActionEvent(4, fullW, fullH, x, y)
                                sendActionEvent(5, fullW, fullH, x, y)
                            }
                            "wheel" -> {
                                sendActionEvent(6, fullW, fullH, x, y)
                                sendActionEvent(7, fullW, fullH, x, y)
                            }
                        }
                    }
                    else -> {
                        sendKeyEvent(keys[0])
                        sendKeyEvent(keys[1])
                    }
                }
            } else {
                // The one-part codes "256" to "262" go out as virtual keys carrying the whole
                // keyCode; any other single code is sent as a normal key event.
                when (keys[0]) {
                    "256", "257", "258", "259", "260", "261", "262" -> sendVirtualKeyEvent(keyCode)
                    else -> sendKeyEvent(keys[0])
                }
            }
        }

        setControllerVisible(PreferenceUtil.getYetiControllerEnable(NcUser.getUserId(), gameItem.gameCode))
    }

    /**
     * Restores the floating action button from its saved coordinate, scaled by the current
     * factors. The work is posted to run 10 ms later instead of immediately.
     */
    private fun setupActionButton() {
        Handler().postDelayed({
            var fabCoord = Gson().fromJson(PreferenceUtil.getActionButtonCoordinate(gameItem.playAppId), CoordinateData::class.java)
            fabCoord.set(fabCoord.x * Environment2.getScaleFactor(), fabCoord.y * Environment2.getDensityFactor())
            val fabSize = Utils.dp2px(this, 56)
            val padding = Utils.dp2px(this, 16)
            // An invalid saved position is replaced by the bottom-right corner inset by 16 dp, and
            // that position is saved. For example, a 2400x1080 screen at 3x density gives fabSize
            // 168, padding 48 and the position (2184, 864).
            if (!fabCoord.isValid(Environment2.getScreenWidth(), Environment2.getScreenHeight(), fabSize, fabSize)) {
                fabCoord = CoordinateData((Environment2.getScreenWidth() - fabSize - padding).toFloat(), (Environment2.getScreenHeight() - fabSize - padding).toFloat())
                PreferenceUtil.putActionButtonCoordinate(gameItem.playAppId, Gson().toJson(fabCoord))
            }
            // Negative coordinates are clamped to 0, whichever position was chosen above.
            if (fabCoord.x < 0) {
                fabCoord.set(0f, fabCoord.y)
            }
            if (fabCoord.y < 0) {
                fabCoord.set(fabCoord.x, 0f)
            }
            action_fab.setInitialPosition(fabCoord)
            // In portrait the button stays hidden, because a touch on the video opens the menu
            // instead.
            action_fab.visibility = if (isPortrait()) View.GONE else View.VISIBLE
        }, 10)
    }

    /**
     * Wires the menu callbacks and places the action button again. It runs on every updateLayout,
     * and each assignment replaces the previous callback instead of adding another.
     */
    private fun setupMenu() {
        action_fab.setOnClickListener {
            menu.show(gameItem, isPortrait())
        }

        // Switching modes is only an orientation request; updateLayout treats portrait as the chat
        // layout and landscape as the play layout.
        menu.chatModeCallback = { requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }

        menu.playModeCallback = { requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }

        // Toggles based on the stored value. Turning the controller on also shows a toast; turning
        // it off does not.
        menu.controllerOnOffCallback = {
            if (PreferenceUtil.getYetiControllerEnable(NcUser.getUserId(), gameItem.gameCode)) {
                setControllerVisible(false)
                PreferenceUtil.putJoypadEnable(NcUser.getUserId(), gameItem.gameCode, false)
            } else {
                setControllerVisible(true)
                PreferenceUtil.putJoypadEnable(NcUser.getUserId(), gameItem.gameCode, true)
                showToast(getString(R.string.streaming_controller_on))
            }
        }

        menu.alarmCallback = {
            GameMessageDialog(this@StreamingActivity, gameItem.playAppId, gameItem.gameClientId).show()
        }

        menu.settingsCallback = {
            SettingsDialog(this@StreamingActivity).show()
        }

        // Opens the landscape text keyboard with type 0 when the card allows it; otherwise it
        // shows a coming-soon toast.
        menu.keyboardCallback = {
            if (gameItem.keyboardEnable) {
                chat_land.showKeyboard(0)
            } else {
                showToast(getString(R.string.streaming_chat_comingsoon))
            }
        }

        // Resets the session counter that refresh uses before leaving, as the back key does.
        menu.exitCallback = {
            Environment2.setSessionCount(0)
            disconnect()
        }

        menu.otherGameStartCallback = { cardViewData -> startGame(cardViewData) }

        setupActionButton()
    }

    /**
     * Shows at most two one-time tutorials, in landscape only: the gesture one first, then the
     * controller one once the first is dismissed. Each is marked as shown for the game code in
     * preferences when it is dismissed.
     */
    private fun showCoachMarks() {
        if (isPortrait()) return
        val coachMarkType: CoachMarkDialog.CoachMarkType
        val controllerType: CoachMarkDialog.CoachMarkType

        // The bnsr and lin2 families get their own gesture and controller marks. Every other code
        // uses GESTURE_SIMPLE with CONTROLLER_LINEAGE.
        when (gameItem.gameCode) {
            "bnsr", "bnsrtest" -> {
                coachMarkType = CoachMarkDialog.CoachMarkType.GESTURE_COMPLEX2
                controllerType = CoachMarkDialog.CoachMarkType.CONTROLLER_BNS
            }
            "lin2", "lin2test" -> {
                coachMarkType = CoachMarkDialog.CoachMarkType.GESTURE_COMPLEX
                controllerType = CoachMarkDialog.CoachMarkType.CONTROLLER_LINEAGE2
            }
            else -> {
                coachMarkType = CoachMarkDialog.CoachMarkType.GESTURE_SIMPLE
                controllerType = CoachMarkDialog.CoachMarkType.CONTROLLER_LINEAGE
            }
        }

        val controllerCoach = CoachMarkDialog(this, controllerType)
        val gestureCoach = CoachMarkDialog(this, coachMarkType)
        if (PreferenceUtil.getCoachMarkGestureShown(gameItem.gameCode).not()) {
            gestureCoach.setOnDismissListener {
                PreferenceUtil.putCoachMarkGestureShown(gameItem.gameCode, true)
                if (PreferenceUtil.getCoachMarkControllerShown(gameItem.gameCode).not()) {
                    controllerCoach.setOnDismissListener {
                        PreferenceUtil.putCoachMarkControllerShown(gameItem.gameCode, true)
                    }
                    showImmersiveDialog(controllerCoach)
                }
            }
            // The gesture mark uses a plain show, while the controller mark goes through
            // showImmersiveDialog.
            gestureCoach.show()
        } else if (PreferenceUtil.getCoachMarkControllerShown(gameItem.gameCode).not()) {
            controllerCoach.setOnDismissListener {
                PreferenceUtil.putCoachMarkControllerShown(gameItem.gameCode, true)
            }
            showImmersiveDialog(controllerCoach)
        }
    }

    /**
     * Builds a new GestureHandler on each call, picks the game's gesture listener, and routes
     * video touches: portrait touches open the menu, and landscape touches go to the gesture
     * handler.
     */
    private fun setupScreenRenderer() {
        val gestureHandler = GestureHandler()
        gestureHandler.setUseAutoRotate(false)
        gestureHandler.setCameraAutoRotate(true)
        gestureHandler.setGestureListener(
            when (gameItem.gameCode) {
                "lin", "lintest" -> linGestureListener
                else -> defaultGestureListener
            }
        )

        yeti_view.setScaleEnabled(true)
        yeti_view.setTouchListener(View.OnTouchListener { view, event ->
            LogUtils.d(tag, "screenRendererTouchListener onTouch call : MotionEvent Action: ${event.action}")
            if (isPortrait()) {
                // in portrait a touch on the video opens the menu
                if (!menu.isShowing) {
                    menu.show(gameItem, true, true)
                }
            } else {
                // Records the view size that sendScreenActionEvent and sendWheelEvent report with
                // every gesture event.
                screenWidth = view.width
                screenHeight = view.height
                gestureHandler.onTouch(view, event)
            }
            // Returning false leaves the event unconsumed by this listener.
            false
        })

        // Tapping the lock while zoomed turns scaling off, which holds the current zoom; otherwise
        // it turns scaling back on. A short pulse animation plays either way.
        img_lockscreen.setOnClickListener {
            if (yeti_view.isZoomed) {
                yeti_view.setScaleEnabled(false)
                img_lockscreen.setImageResource(R.drawable.btn_screenlock_on)
            } else {
                yeti_view.setScaleEnabled(true)
                img_lockscreen.setImageResource(R.drawable.btn_screenlock_off)
            }
            img_lockscreen.startAnimation(createLockAnimation())
        }

        // Registers a listener object that overrides none of the interface's methods.
        yeti_view.setScaleChangedListener(object : YetiView.ScaleChangedListener {})
    }

    /**
     * Reconnects after an unlisted streaming error up to five times in a row. The counter goes
     * from 0 to 5 across attempts, and a call that finds it at 5 resets it to 0 without
     * reconnecting. In the background, the counter is incremented and then reset to 0, with no
     * reconnect.
     */
    private fun refresh() {
        LogUtils.d(tag, "refresh called")
        yeti_view.disconnect()
        if (Environment2.getSessionCount() != 5) {
            Environment2.setSessionCount(Environment2.getSessionCount() + 1)
            if (!Environment2.isBackground()) {
                startGame(gameItem)
                return
            }
        }
        Environment2.setSessionCount(0)
    }

    /**
     * Clears both chat views, rebuilds touch handling and starts the connection. The NCS region
     * first needs a secondary auth token, which arrives asynchronously before connect is called.
     */
    private fun setupChatAndCallbacks() {
        chat_land.clear()
        chat_port.clearChats()
        chat_port.setEmptyState(gameItem.characterName.isNotEmpty())

        setupScreenRenderer()
        if (Environment2.getRegion() == Region.NCS) {
            AuthApis.startSecondaryAuth(object : AuthApis.SecondaryAuthCallback {
                override fun onError(errorData: ErrorData) {
                    // Auth and device errors reuse the streaming error handling by wrapping their
                    // code in ErrorData2.
                    disconnectWithError(ErrorData2(errorData.code))
                }

                override fun onTokenReceived(secondaryAuthToken: String) {
                    LogUtils.d(tag, "SecondaryAuthToken for Join received")
                    yeti_view.connect(
                        NcPlatformSdk.getAppId(),
                        gameItem.playAppId,
                        gameItem.roomId,
                        secondaryAuthToken
                    )
                }

                override fun onDeviceError(errorData: ErrorData) {
                    disconnectWithError(ErrorData2(errorData.code))
                }
            })
        } else {
            yeti_view.connect(
                NcPlatformSdk.getAppId(),
                gameItem.playAppId,
                gameItem.roomId
            )
        }
    }

    /**
     * Runs once the stream is ready: it lays out from the stored video size, shows the video and
     * the action button, and offers the coach marks.
     */
    private fun callConnected() {
        LogUtils.d(tag, "callConnected call.")
        hideProgress()
        showCoachMarks()
        updateLayout(gameItem.configure.width, gameItem.configure.height)
        video_container.visibility = View.VISIBLE
        action_fab.visibility = View.VISIBLE
        disconnecting = false

        // A positive badge count on the card lights the menu alarm at connect time.
        if (gameItem.badgeCount > 0) {
            menu.enableAlarm()
        }

        // network notice, once per activity
        if (!welcomeShown) {
            event_message.setMessage(getString(R.string.streaming_network_notice))
            welcomeShown = true
        }
    }

    /**
     * On success the session is torn down and the login screen is started. On failure only the
     * progress indicator is hidden, and the stream keeps running.
     */
    private fun logout() {
        NcLogger.sendCustomLog("select_account", "login", "logout", null, null, null, null, true)

        AuthApis.logout(this, object : AuthApis.ApiCallback {
            override fun onFailure(error: ErrorData?) {
                hideProgress()
            }

            override fun onSuccess(response: JSONObject?) {
                hideProgress()
                disconnect()
                startActivity(Intent(this@StreamingActivity, LoginActivity::class.java))
            }
        })
    }

    /**
     * Sets disconnecting before dropping the stream, so the close and error callbacks caused by
     * the drop return early instead of showing dialogs. It then stops the ticker and finishes.
     */
    private fun disconnect() {
        LogUtils.d(tag, "disconnect call.")
        disconnecting = true
        ticker.stop()
        yeti_view.disconnect()
        finish()
    }

    /**
     * Fades the persistent overlay out and removes it when the fade ends; nothing happens if no
     * overlay exists.
     */
    internal fun removeOverlayView() {
        overlayView?.fadeOutThen(object : ClickEffectView.ClickEffectListener {
            override fun onStart() {}

            override fun onEnd() {
                video_container.removeView(overlayView)
                overlayView = null
            }
        })
    }

    // runs the lock icon animation at the head of the queue, then the next one
    private fun runSessionCheck() {
        // The head stays in the queue while its task runs and is removed only after its duration;
        // then the next head starts. An empty queue ends the chain.
        val animTask = taskQueue.peek()
        if (animTask != null) {
            animTask.task()
            Handler().postDelayed({
                taskQueue.remove()
                runSessionCheck()
            }, animTask.duration)
        }
    }

    /**
     * Starts the chain only when this task is the only entry. Otherwise the running chain reaches
     * it in order, so lock animations never overlap.
     */
    private fun enqueueLockAnim(anim: ScreenLockAnim) {
        taskQueue.add(anim)
        if (taskQueue.size == 1) {
            runSessionCheck()
        }
    }

    /**
     * A 200 ms pulse in total: a 100 ms scale up to 110% around the center, then a 100 ms scale
     * back down starting at offset 100.
     */
    private fun createLockAnimation(): AnimationSet {
        val animationSet = AnimationSet(true)

        val scaleUp = ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleUp.duration = 100
        animationSet.addAnimation(scaleUp)

        val scaleDown = ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleDown.duration = 100
        scaleDown.startOffset = 100
        animationSet.addAnimation(scaleDown)

        return animationSet
    }

    private fun registerBackgroundListener() {
        App.Companion.addLifecycleListener(backupListener)
    }

    private fun unregisterBackgroundListener() {
        App.Companion.removeLifecycleListener(backupListener)
    }

    /**
     * On a network change, the client is logged out and the video hidden. After 3 s, the client
     * logs in and reconnects if the device is online; otherwise a network error dialog is shown.
     * Nothing happens while disconnecting.
     */
    private fun registerNetworkListener() {
        NetworkChangeReceiver.setOnNetworkChangedListener {
            LogUtils.d(tag, "networkStatusListener isConnected : " + Utils.isOnline(this))
            toastMessage("네트워크 변경 감지")
            if (!disconnecting) {
                logoutCligate {}
                video_container.visibility = View.INVISIBLE
                showProgress(true)
                Handler().postDelayed({
                    if (Utils.isOnline(this)) {
                        loginCligate {
                            toastMessage("네트워크 변경 후 재로그인 성공")
                            setupChatAndCallbacks()
                        }
                    } else {
                        CommonErrorDialog.Companion.showNetworkErrorDialog(this)
                    }
                }, 3000)
            }
        }
    }

    /**
     * Creates and shows the overlay only on the first call; later calls just update its effect to
     * the new mode and point.
     */
    internal fun showOverlay(mode: Int, x: Double, y: Double) {
        if (overlayView == null) {
            overlayView = ClickEffectView(this, mode)
            video_container.addView(overlayView)
            overlayView?.show(x, y)
        }
        overlayView?.setEffectBackground(mode, x, y)
    }

    /**
     * Each call adds a new effect view that removes itself when its animation ends, so effects
     * from rapid taps can overlap.
     */
    internal fun showClickEffect(mode: Int, x: Double, y: Double) {
        val effectView = ClickEffectView(this, mode)
        video_container.addView(effectView)
        effectView.showWithListener(x, y, object : ClickEffectView.ClickEffectListener {
            override fun onStart() {}

            override fun onEnd() {
                video_container.removeView(effectView)
            }
        })
    }

    /**
     * Sends a named key as a keyInput command, for example {"command":"keyInput","key":"up_down"}.
     */
    private fun sendKeyEvent(value: String) {
        LogUtils.d(tag, "sendKeyEvent value : $value")
        yeti_view.sendEvent(NcJSONObject().apply {
            put("command", "keyInput")
            put("key", value)
        }.toString())
    }

    /**
     * Same shape with the VkeyInput command, used for the numeric virtual key codes.
     */
    private fun sendVirtualKeyEvent(value: String) {
        LogUtils.d(tag, "sendVirtualKeyEvent value : $value")
        yeti_view.sendEvent(NcJSONObject().apply {
            put("command", "VkeyInput")
            put("key", value)
        }.toString())
    }

    /**
     * Chat text is sent as textInput type 101 with the chat type in msgType, while plain typed
     * text uses type 1 in sendTextEvent.
     */
    private fun sendChatEvent(msgType: Int, value: String) {
        LogUtils.d(tag, "sendChatEvent msgType : $msgType,  value : $value")
        yeti_view.sendEvent(NcJSONObject().apply {
            put("command", "textInput")
            put("type", 101)
            put("msgType", msgType)
            put("text", value)
        }.toString())
    }

    private fun sendTextEvent(value: String) {
        LogUtils.d(tag, "sendTextEvent value : $value")
        yeti_view.sendEvent(NcJSONObject().apply {
            put("command", "textInput")
            put("type", 1)
            put("text", value)
        }.toString())
    }

    /**
     * Uses the video size recorded at the last landscape touch as the coordinate space.
     */
    internal fun sendScreenActionEvent(mode: Int, x: Double, y: Double) {
        sendActionEvent(mode, screenWidth.toDouble(), screenHeight.toDouble(), x, y)
    }

    /**
     * Every size and point value is truncated with toInt, so 767.9 becomes 767. screenMode is 2 in
     * portrait and 1 in landscape.
     */
    private fun sendActionEvent(mode: Int, width: Double, height: Double, x: Double, y: Double) {
        LogUtils.d(tag, "sendActionEvent mode : $mode, screenWidth=${width.toInt()}, screenHeight=${height.toInt()}, pointX=${x.toInt()}, pointY=${y.toInt()}")
        yeti_view.sendEvent(NcJSONObject().apply {
            put("command", "actionEvent")
            put("screenMode", if (isPortrait()) 2 else 1)
            put("screenWidth", width.toInt())
            put("screenHeight", height.toInt())
            put("actionMode", mode)
            put("actionPointX", x.toInt())
            put("actionPointY", y.toInt())
            put("timeStamp", Utils.getCurrentTimeStamp())
        }.toString())
    }

    /**
     * Sends a wheel amount instead of a point, together with the last recorded view size, which is
     * still -1 before any landscape touch.
     */
    internal fun sendWheelEvent(mode: Int, move: Int) {
        LogUtils.d(tag, "sendActionEvent mode move: $mode, wheelMove=$move")
        yeti_view.sendEvent(NcJSONObject().apply {
            put("command", "actionEvent")
            put("screenMode", if (isPortrait()) 2 else 1)
            put("screenWidth", screenWidth)
            put("screenHeight", screenHeight)
            put("actionMode", mode)
            put("actionMove", move)
            put("timeStamp", Utils.getCurrentTimeStamp())
        }.toString())
    }

    /**
     * Camera listeners send stick type 2 here, with stick mode 1 while moving and mode 2 on stop.
     */
    private fun sendVirtualJoystickEvent(type: Int, mode: Int, x: Int, y: Int) {
        LogUtils.d(tag, "sendVirtualJoystickEvent type: $type, mode: $mode, x: $x, y: $y")
        yeti_view.sendEvent(NcJSONObject().apply {
            put("command", "VjoystickInput")
            put("stickType", type)
            put("stickMode", mode)
            put("stickPointX", x)
            put("stickPointY", y)
        }.toString())
    }

    /**
     * Reapplies controller visibility, controller setup and menu setup on every call, then sizes
     * the video container from the video size. A zero or negative size stops the method after the
     * setup part.
     */
    private fun updateLayout(width: Int, height: Int) {
        setControllerVisible(PreferenceUtil.getYetiControllerEnable(NcUser.getUserId(), gameItem.gameCode))
        event_message.visibility = if (isPortrait()) View.GONE else View.VISIBLE
        yeti_view.setScaleEnabled(!isPortrait())
        setupController()
        setupMenu()
        val screenRatio = Environment2.getScreenWidth().toFloat() / Environment2.getScreenHeight()

        if (width <= 0 || height <= 0) return

        // For example, a 1920x1080 video gives an aspectRatio of 1.78.
        aspectRatio = width.toFloat() / height
        // Portrait resets the zoom and the lock icon, places the video at the top with a width of
        // Environment2.getScreenHeight() and a height from the aspect ratio, and gives the chat
        // list the area below.
        if (isPortrait()) {
            img_lockscreen.y = 0f
            img_lockscreen.alpha = 0f
            img_lockscreen.setImageResource(R.drawable.btn_screenlock_off)
            streamingState = StreamingState.NORMAL
            yeti_view.reset()
            // For example, a value of 1080 with aspect 1.78 gives a 1080x607 container, and
            // chat_port starts 607 px down.
            val videoContainerWidth = Environment2.getScreenHeight()
            val videoContainerHeight = (Environment2.getScreenHeight() / aspectRatio).toInt()
            video_container.layoutParams = FrameLayout.LayoutParams(videoContainerWidth, videoContainerHeight).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            video_container.y = 0f
            yeti_view.setSize(videoContainerWidth, videoContainerHeight)
            // chat list fills the area below the video
            chat_port.visibility = View.VISIBLE
            chat_port.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                topMargin = videoContainerHeight
            }
            chat_port.setPadding(0, 0, 0, 0)
            chat_land.hide()
            menu.layoutParams = FrameLayout.LayoutParams(videoContainerWidth, videoContainerHeight).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
        } else {
            // fit the video into the screen keeping its aspect ratio
            val videoContainerWidth = if (screenRatio > aspectRatio) (Environment2.getScreenHeight() * aspectRatio).toInt() else Environment2.getScreenWidth()
            // Landscape fits the video inside the screen. A 2400x1080 screen with 16:9 video gives
            // 1920x1080 at y 0; a 1920x1200 screen gives 1920x1080 centered at y 60.
            val videoContainerHeight = if (screenRatio > aspectRatio) Environment2.getScreenHeight() else (Environment2.getScreenWidth() / aspectRatio).toInt()
            video_container.layoutParams = FrameLayout.LayoutParams(videoContainerWidth, videoContainerHeight).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            video_container.y = (Environment2.getScreenHeight().toFloat() - videoContainerHeight) / 2f
            yeti_view.setSize(videoContainerWidth, videoContainerHeight)
            chat_port.visibility = View.GONE
            // The landscape chat overlay spans the video width and the full screen height.
            chat_land.layoutParams = FrameLayout.LayoutParams(videoContainerWidth, Environment2.getScreenHeight()).apply { gravity = Gravity.CENTER_HORIZONTAL }
            menu.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun showImmersiveDialog(dialog: Dialog) {
        // show without focus so the system bars of the activity stay hidden
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.show()
        // Copying the activity's system UI flags after show keeps the bars hidden while the dialog
        // is up. Clearing the not-focusable flag afterwards lets the dialog take input again.
        dialog.window?.decorView?.systemUiVisibility = window.decorView.systemUiVisibility
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Fetches an authn token with an app id chosen by region, then logs the streaming client in
     * with the user id and that token. onLoggedIn runs only when both steps succeed.
     */
    private fun loginCligate(onLoggedIn: () -> Unit) {
        LogUtils.d(tag, "loginCligate called.")
        NcAuth.getAuthnToken((if (Environment2.getRegion() == Region.ASM) "ASM_APP_ID_PLACEHOLDER" else "APP_ID_PLACEHOLDER"), object : NcCallback {
            override fun onCompleted(authnTokenResult: NcResult) {
                if (authnTokenResult.isSucceed) {
                    YetiClient.login(NcUser.getUserId(), authnTokenResult.data.optString("authn_token"), object : YetiClient.LoginCallback {
                        override fun onSuccess() {
                            onLoggedIn()
                            toastMessage("Cligate 연결")
                        }

                        override fun onFailure(yetiError: ErrorData2) {
                            LogUtils.e(tag, "YetiClient.login : ", yetiError.toString())
                            hideProgress()
                        }
                    })
                } else {
                    LogUtils.e(tag, "NcAuth.getAuthnToken Fail : ", authnTokenResult.error.toString())
                    hideProgress()
                    // Error 100104 is only logged; any other token error shows the auth error
                    // dialog.
                    if (authnTokenResult.error.optInt("error") != 100104) {
                        CommonErrorDialog.Companion.showYetiErrorDialog(this@StreamingActivity, ErrorCodes.auth(), ErrorData2.fromJson2(authnTokenResult.error))
                    } else {
                        LogUtils.e(tag, "인터넷 연결 안됨")
                    }
                }
            }
        })
    }

    /**
     * onLoggedOut runs from the callback that YetiClient.logout takes.
     */
    private fun logoutCligate(onLoggedOut: () -> Unit) {
        LogUtils.d(tag, "logoutCligate called")
        YetiClient.logout {
            onLoggedOut()
            toastMessage("Cligate 해제")
        }
    }

    /**
     * Switches the session to another card in place. It resets orientation handling, stores the
     * card in gameItem, lastCardData and the intent, drops the current stream and reconnects.
     */
    private fun startGame(data: CardViewData) {
        // This first call still sees the previous gameItem; the call at the end records the new
        // one.
        applyUserGroup()
        // Here only "lin" turns on sensor orientation.
        useSensorOrientation = "lin" == data.gameCode

        // Stopping the observer first keeps a single orientation subscription across repeated game
        // switches.
        if (orientationObserver.isObserving()) {
            orientationObserver.stop()
        }

        if (useSensorOrientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            orientationObserver.observe(this).subscribe { orientationEvent ->
                val isAutoRotateEnable = Utils.isAutoRotateEnabled(this@StreamingActivity)
                LogUtils.d(tag, "orientationEvent Orientation : ${orientationEvent.orientation}, isAutoRotateEnable: $isAutoRotateEnable")
                if (isAutoRotateEnable) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                }
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        showProgress(true)
        gameItem = data
        lastCardData = gameItem
        // Keeping the intent extra current lets onResume and the foreground listener reload this
        // card.
        intent?.putExtra("card_view_data", data as Serializable)
        action_fab.visibility = View.GONE
        // The old stream is dropped before setupChatAndCallbacks connects to the new room.
        yeti_view.disconnect()
        setupChatAndCallbacks()
        menu.close()
        applyUserGroup()
    }

    /**
     * Maps a streaming or auth error code to its outcome. It is ignored while disconnecting, and
     * the dialogs run through MainThreadRunner. Unlisted codes retry through refresh after 500 ms.
     */
    private fun disconnectWithError(yetiError: ErrorData2) {
        LogUtils.d(tag, "disconnectWithErrorMessage call. yetiError : $yetiError")
        hideProgress()
        if (disconnecting) return

        MainThreadRunner().runOnMainThread {
            when (yetiError.code) {
                // Shows the network message with the streaming error prefix and the code appended,
                // such as "(Error : <prefix>-2001)", then disconnects when the dialog is
                // dismissed.
                2001, 3005 -> {
                    val message = getString(R.string.streaming_agent_network) + "\n(Error : " + ErrorCodes.streaming() + "-" + yetiError.code + ")"
                    CommonAlertDialog.show(this, message).setOnDismissListener { disconnect() }
                }
                2002 -> {
                    CommonAlertDialog.show(this, resources.getString(R.string.streaming_agent_start_game))
                        .setOnDismissListener { disconnect() }
                }
                2003 -> {
                    CommonAlertDialog.show(this, resources.getString(R.string.streaming_agent_not_ready))
                        .setOnDismissListener { disconnect() }
                }
                // screen of the game PC is locked
                2007 -> {
                    // Only shows a toast; the session stays open.
                    val gameCode = gameItem.gameCode
                    showToast(if (gameCode == "lin" || gameCode == "lintest") getString(R.string.streaming_agent_lock_screen_lin) else getString(R.string.streaming_agent_lock_screen))
                }
                // Drops the stream and logs the client out before telling the user; the activity
                // ends when the dialog closes.
                2009 -> {
                    yeti_view.disconnect()
                    YetiClient.logout {}
                    CommonAlertDialog.show(this, resources.getString(R.string.streaming_agent_disconnected))
                        .setOnDismissListener { disconnect() }
                }
                // duplicated login
                2010 -> {
                    // Sets disconnecting so later callbacks stay quiet. Confirming closes the
                    // whole task with finishAffinity, not only this activity.
                    disconnecting = true
                    yeti_view.disconnect()
                    YetiClient.logout {}
                    val duplicatedDialog = CommonAlertDialog.show(this, resources.getString(R.string.streaming_agent_duplicated_login))
                    duplicatedDialog.setPositiveListener {
                        duplicatedDialog.dismiss()
                        finishAffinity()
                    }
                }
                // Offers a confirmation that logs the user out; the stream is not dropped in this
                // branch.
                9002, 9004 -> {
                    val confirmDialog = ConfirmDialog(this)
                    confirmDialog.setContent(SpannableString(getString(R.string.backup_auth_not_registered)))
                    confirmDialog.setPositiveText(getString(R.string.word_confirm))
                    confirmDialog.setPositiveListener(View.OnClickListener { logout() })
                    confirmDialog.show()
                }
                25704, 25705, 25712 -> {
                    val string = getString(R.string.error_common_content, ErrorCodes.gameNotify(), yetiError.code)
                    val message = String.format(string)
                    CommonAlertDialog.show(this, message).setOnDismissListener { disconnect() }
                }
                // look for the same game in a new room
                25707 -> {
                    YetiClient.getGameList(DeviceIdWhitelist.instance.deviceIds, object : MessageListener {
                        override fun handleEvent(error: ErrorData2) {
                            val message = String.format(getString(R.string.error_common_content), ErrorCodes.gameNotify(), error.code)
                            CommonAlertDialog.show(this@StreamingActivity, message)
                                .setPositiveListener { finish() }
                        }

                        override fun handleMessage(result: JSONObject) {
                            val allCardDataList = Gson().fromJson(result.toString(), GateCardData::class.java).allCardData
                            // Picks the first card that has a non-empty room id and the same play
                            // app id and game client id, and restarts on it. If none is found, the
                            // activity ends after an alert.
                            val gameItemArr = allCardDataList.filter { !TextUtils.isEmpty(it.roomId) }.filter { gameItem.playAppId == it.playAppId }.filter { gameItem.gameClientId == it.gameClientId }
                            if (gameItemArr.isNotEmpty()) {
                                startGame(gameItemArr[0])
                            } else {
                                CommonAlertDialog.show(this@StreamingActivity, getString(R.string.streaming_agent_start_game))
                                    .setPositiveListener { finish() }
                            }
                        }
                    })
                }
                // For these login-required codes, confirming the dialog leads through logout.
                25713, 101701 -> {
                    CommonAlertDialog.showNeedLogin(this)
                        .setPositiveListener(View.OnClickListener { logout() })
                }
                25719 -> {
                    CommonAlertDialog.show(this, "스트리밍 할 수 없습니다.\n사내 네트워크 접속 또는 계정 권한을 확인해 주세요.")
                        .setOnDismissListener { disconnect() }
                }
                else -> {
                    // Every unlisted code reconnects after 500 ms through refresh, which caps the
                    // number of consecutive retries.
                    Handler().postDelayed({
                        refresh()
                    }, 500)
                }
            }
        }
    }

    /**
     * Only writes the message to the debug log; nothing is shown on screen.
     */
    private fun toastMessage(message: String) {
        LogUtils.d(tag, "toast call. message : $message")
    }

    /**
     * Landscape uses sticky immersive full screen with the bars hidden. Portrait keeps only
     * LAYOUT_STABLE, so the bars are shown.
     */
    private fun setSystemUiFlags(hideSystemBars: Boolean) {
        window.decorView.systemUiVisibility = if (hideSystemBars) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * The controller is shown only when requested and in landscape; portrait always hides it.
     */
    internal fun setControllerVisible(b: Boolean) {
        yeticontroller.visibility = if (b && isPortrait().not()) View.VISIBLE else View.GONE
    }

    /**
     * Hides the keyboard, reapplies the bar flags for the new orientation and closes the menu. It
     * then posts updateLayout, with the stored video size, to run on a later turn of the main
     * loop.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.d(tag, "StreamingActivity onConfigurationChanged() called. gameItem: $gameItem")
        Utils.hideKeyboard(this)
        setSystemUiFlags(!isPortrait())
        menu.close()
        if (gameItem != null) {
            Handler().postDelayed({ this@StreamingActivity.updateLayout(gameItem.configure.width, gameItem.configure.height) }, 0)
        }
    }

    /**
     * Startup order: read the card (and finish at once if it is empty), set orientation and bars,
     * set up keyboard tracking and the ticker, install listeners and receivers, then connect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(tag, "onCreate call.")
        setContentView(R.layout.activity_streaming)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        gameItem = intent.getSerializableExtra("card_view_data") as CardViewData ?: CardViewData()
        // An empty card leaves nothing to stream, so the activity closes before any listener or
        // receiver is registered.
        if (gameItem.isEmpty) {
            LogUtils.d(tag, "gameItem.isEmpty")
            finish()
            return
        }
        lastCardData = gameItem
        // Both lin and lintest switch to the user orientation whenever the observer fires while
        // auto-rotate is on; other games are pinned to sensor landscape.
        useSensorOrientation = "lin" == gameItem.gameCode || "lintest" == gameItem.gameCode

        if (useSensorOrientation) {
            orientationObserver.observe(this).subscribe { orientationEvent ->
                val isAutoRotateEnable = Utils.isAutoRotateEnabled(this@StreamingActivity)
                LogUtils.d(tag, "orientationEvent Orientation : ${orientationEvent.orientation}, isAutoRotateEnable: $isAutoRotateEnable")
                if (isAutoRotateEnable) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                }
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        setSystemUiFlags(!isPortrait())
        // Reapplies the flags whenever system UI visibility changes, so landscape returns to full
        // screen after the bars appear.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            setSystemUiFlags(!isPortrait())
        }

        NcLogger.sendCustomLog("streaming", "start_streaming", null, null, null, null, null, true)

        // The keyboard height sets the bottom padding of the chat view for the current
        // orientation, which keeps its input above the keyboard. The provider is paused and
        // resumed together with the activity.
        keyboard_provider = KeyboardHeightProvider(this)
        keyboard_provider?.addKeyboardListener(object : KeyboardHeightProvider.KeyboardListener {
            override fun onHeightChanged(height: Int) {
                // isKeyboardShowing follows the keyboard height: true only while a keyboard is
                // shown.
                isKeyboardShowing = height > 0
                if (isPortrait()) {
                    chat_port.setKeyboardShown(height > 0)
                    if (height > 0) chat_port.setPadding(0, 0, 0, height)
                    else chat_port.setPadding(0, 0, 0, 0)
                } else {
                    chat_land.setKeyboardShown(height > 0)
                    if (height > 0) chat_land.setPadding(0, 0, 0, height)
                    else chat_land.setPadding(0, 0, 0, 0)
                }
            }
        })
        updateDisplayMetrics()
        // Base-class hook: it sets disconnecting and drops the stream.
        callback = {
            disconnecting = true
            yeti_view.disconnect()
        }
        showCampaign(this, "streaming", true, null)

        // Runs for Long.MAX_VALUE in total with a 50 ms interval, and each tick sets touchEnabled
        // to true.
        ticker.start(
            Long.MAX_VALUE, 50L,
            object : CountdownTimer.CountdownListener {
                override fun onFinish() {}

                override fun onTick(millisUntilFinished: Long) {
                    touchEnabled = true
                }
            }
        )

        updateDisplayMetrics()
        // Listeners and receivers are in place before setupChatAndCallbacks starts the first
        // connection.
        setupStreamingListeners()
        registerBackgroundListener()
        registerNetworkListener()
        setupChatListeners()

        // Three local broadcast actions are handled, and onDestroy unregisters all three
        // receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, IntentFilter("push_on_streaming"))
        LocalBroadcastManager.getInstance(this).registerReceiver(gamePushReceiver, IntentFilter("game_push"))
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, IntentFilter("streaming_close"))

        showProgress(true)
        setupChatAndCallbacks()
    }

    /**
     * Unregisters the lifecycle listener and receivers, drops the stream if the client is logged
     * in, and clears the shared companion state so hasCardData returns false.
     */
    override fun onDestroy() {
        LogUtils.d(tag, "onDestroy call.")
        unregisterBackgroundListener()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gamePushReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver)
        if (YetiClient.isLoggedIn()) {
            yeti_view.disconnect()
        }
        lastCardData = CardViewData()
        isKeyboardShowing = false
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d(tag, "onPause call.")
        keyboard_provider?.onPause()
        applyUserGroup()
        // Saves the action button position for each play app id as JSON, which setupActionButton
        // reads back.
        PreferenceUtil.putActionButtonCoordinate(gameItem.playAppId, Gson().toJson(action_fab.buttonCoordinate))
        PreferenceUtil.putLastPlayAppId(gameItem.playAppId)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d(tag, "onResume call.")
        keyboard_provider?.onResume()
        // Picks up a card that startGame stored in the intent.
        intent?.getSerializableExtra("card_view_data")?.let {
            gameItem = it as CardViewData
            lastCardData = gameItem
        }
        applyUserGroup()
    }

    /**
     * Called with the zoom result. It re-enables scaling updates, removes the overlay, and queues
     * the lock icon animation for the current state; PINCH_START and PINCH_NOW queue nothing.
     */
    fun onStateChanged(zoomed: Boolean) {
        yeti_view.setScaleSuspend(false)
        removeOverlayView()
        when (streamingState) {
            StreamingState.NORMAL -> {
                if (!zoomed) return
                // The icon starts one icon height above its resting place, then slides down while
                // fading in over 500 ms.
                img_lockscreen.y = -img_lockscreen.height.toFloat()
                val task = {
                    img_lockscreen.animate()
                        .y(0f)
                        .alpha(1f)
                        .setDuration(500)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationCancel(p0: Animator?) {}

                            override fun onAnimationEnd(p0: Animator?) {
                                streamingState = StreamingState.PINCH_NOW
                            }

                            override fun onAnimationRepeat(p0: Animator?) {}

                            override fun onAnimationStart(p0: Animator?) {
                                img_lockscreen.visibility = View.VISIBLE
                                streamingState = StreamingState.PINCH_START
                            }
                        })
                        .start()
                }
                enqueueLockAnim(ScreenLockAnim(task, 500))
            }
            // From a stopped zoom, the icon only fades back to full alpha over 200 ms.
            StreamingState.EXPANDED_STOP -> {
                val task = {
                    img_lockscreen.animate()
                        .alpha(1f)
                        .setDuration(200)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationCancel(p0: Animator?) {}

                            override fun onAnimationEnd(p0: Animator?) {
                                streamingState = StreamingState.PINCH_NOW
                            }

                            override fun onAnimationRepeat(p0: Animator?) {}

                            override fun onAnimationStart(p0: Animator?) {
                                streamingState = StreamingState.PINCH_START
                            }
                        })
                        .start()
                }
                enqueueLockAnim(ScreenLockAnim(task, 200))
            }
            else -> {
            }
        }
    }

    /**
     * Queues the lock icon transition at the end of a gesture. When any state other than NORMAL
     * ends at scale 1.0, the icon slides out and the state returns to NORMAL. Every other case,
     * NORMAL included, fades the icon to half alpha and ends in EXPANDED_STOP.
     */
    fun checkSession() {
        yeti_view.setScaleSuspend(false)
        removeOverlayView()
        if (streamingState != StreamingState.NORMAL && yeti_view.scale == 1.0f) {
            // back to normal size: slide the lock icon out
            val task = {
                img_lockscreen.animate()
                    .y(-img_lockscreen.height.toFloat())
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(p0: Animator?) {}

                        override fun onAnimationEnd(p0: Animator?) {
                            streamingState = StreamingState.NORMAL
                        }

                        override fun onAnimationRepeat(p0: Animator?) {}

                        override fun onAnimationStart(p0: Animator?) {}
                    })
                    .start()
            }
            enqueueLockAnim(ScreenLockAnim(task, 500))
            return
        }
        val task = {
            img_lockscreen.animate()
                .alpha(0.5f)
                .setDuration(200)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(p0: Animator?) {}

                    override fun onAnimationEnd(p0: Animator?) {
                        streamingState = StreamingState.EXPANDED_STOP
                    }

                    override fun onAnimationRepeat(p0: Animator?) {}

                    override fun onAnimationStart(p0: Animator?) {}
                })
                .start()
        }
        enqueueLockAnim(ScreenLockAnim(task, 200))
    }

    /**
     * Back closes the first open layer in this order: landscape chat, controller customizing, then
     * controller edit mode. Only when none is open does it reset the session counter and leave.
     */
    override fun onBackPressed() {
        if (chat_land.isChatVisible()) {
            chat_land.hide()
        } else if (yeticontroller.isCustomizingMode) {
            yeticontroller.closeCustomizing()
        } else if (yeticontroller.isEditMode) {
            yeticontroller.applyEditMode(false)
        } else {
            Environment2.setSessionCount(0)
            disconnect()
        }
    }

    /**
     * Process-wide state shared with code outside the activity instance.
     */
    companion object {

        /**
         * Card of the running session. Its setter is private, so only this class writes it, and
         * onDestroy resets it to an empty card.
         */
        var lastCardData = CardViewData()
            private set

        // true while the soft keyboard is shown
        var isKeyboardShowing: Boolean = false

        internal val tag = StreamingActivity::class.java.simpleName

        /**
         * Set by setupStreamingListeners to a lambda bound to that activity; onGameStatus does
         * nothing until then.
         */
        private var gameStatusHandler: ((command: String) -> Unit)? = null

        private var yetiErrorHandler: ((yetiError: ErrorData2) -> Unit)? = null

        fun onGameStatus(command: String) {
            gameStatusHandler?.invoke(command)
        }

        /**
         * Forwards to the handler that setupStreamingListeners installed; the error is dropped
         * when none is set.
         */
        fun onYetiError(yetiError: ErrorData2) {
            yetiErrorHandler?.invoke(yetiError)
        }

        /**
         * True while a non-empty card is recorded, which holds from a session start until
         * onDestroy.
         */
        fun hasCardData(): Boolean {
            return !lastCardData.isEmpty
        }
    }
}
