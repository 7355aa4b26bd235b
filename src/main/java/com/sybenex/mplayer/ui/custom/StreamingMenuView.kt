/*
 * Shows an overlay menu over a running game stream, in a small or a full layout, and passes each
 * button press to a callback set by the owner. show() sets scale and listeners, hides the items,
 * then reveals them one by one through delayed animations whose delays are counted in animDelay.
 * close() resets that counter and hides everything again. In the full layout show() also requests
 * a game list, and PlayableCardCallback fills the quick-streaming row with PlayableView entries
 * for other rooms. The loading flag keeps one request in flight, and the alarm state sits in the
 * companion, so all instances share it.
 */
package com.sybenex.mplayer.ui.custom

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.sybenex.android.mop.NcUser
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.DeviceIdWhitelist
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.PreferenceUtil
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.CardViewData
import com.sybenex.mplayer.model.GateCardData
import com.sybenex.yetisdk.ErrorData2
import com.sybenex.yetisdk.MessageListener
import com.sybenex.yetisdk.YetiClient
import kotlinx.android.synthetic.main.layout_streaming_menu.view.*
import org.json.JSONObject

class StreamingMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Spacing values passed through Utils.dp2px once at construction: margins and paddings for the
     * menu items, used by setScale() and show().
     */
    private val marginA = Utils.dp2px(context, -8)
    private val marginB = Utils.dp2px(context, -24)
    private val topPaddingA = Utils.dp2px(context, 24)
    private val topPaddingB = Utils.dp2px(context, 30)
    private val sidePadding = Utils.dp2px(context, 40)
    private val bottomPadding = Utils.dp2px(context, 56)
    private val textMargin = Utils.dp2px(context, 44)

    /**
     * Used only for the auto-close task, so close() can remove that task.
     */
    private val handler = Handler()

    // region Callback
    var alarmCallback: (() -> Unit)? = null
    var chatModeCallback: (() -> Unit)? = null
    var playModeCallback: (() -> Unit)? = null
    var exitCallback: (() -> Unit)? = null
    var settingsCallback: (() -> Unit)? = null
    var keyboardCallback: (() -> Unit)? = null
    /**
     * Receives the controller state after the toggle, true meaning on.
     */
    var controllerOnOffCallback: ((Boolean) -> Unit)? = null
    /**
     * Receives the card of the other game the user picked in the quick-streaming row.
     */
    var otherGameStartCallback: ((CardViewData) -> Unit)? = null
    // endregion

    // region private

    // cleared when the game list request completes
    private var loading = false

    // delay of the next item animation; grows by 50 per item and is reset to -50 by close()
    private var animDelay: Long = -50

    /**
     * Pending auto-close runnable, kept so a later show() or close() can remove it before it
     * fires.
     */
    private var autoCloseTask: Runnable? = null
    // endregion

    /**
     * Makes the target view visible and starts its animation.
     */
    private class ShowItemRunnable(
        private val animation: Animation,
        private var mView: StreamingMenuView,
        private var target: View
    ) : Runnable {
        /**
         * Runs after the delay chosen by getAnimDelay(), so items appear in the order they were
         * scheduled.
         */
        override fun run() {
            target.visibility = VISIBLE
            target?.startAnimation(animation)
        }
    }

    companion object {
        private val TAG = StreamingMenuView::class.java.simpleName

        /**
         * Companion state: shared by every StreamingMenuView and kept when a new view is created.
         * enableAlarm() sets it and an alarm click clears it.
         */
        private var alarmEnabled = false
    }

    /**
     * Inflates the menu layout as the only child, so the synthetic view references below resolve
     * inside it.
     */
    init {
        addView(Utils.getViewInstance(context, R.layout.layout_streaming_menu))
    }

    /**
     * Posts on a new Handler, not on the field handler, so close() removing callbacks from the
     * field handler does not touch these runnables.
     */
    private fun startItemAnimation(target: View) {
        Handler().postDelayed(
            ShowItemRunnable(
                AnimationUtils.loadAnimation(context, R.anim.anim_menu_dialog_item),
                this, target
            ), getAnimDelay()
        )
    }

    /**
     * Only one request at a time: both PlayableCardCallback methods clear loading, so a call made
     * while a request is pending is dropped.
     */
    private fun loadGameList(item: CardViewData) {
        if (loading) return
        loading = true
        YetiClient.getGameList(DeviceIdWhitelist.instance.deviceIds, PlayableCardCallback(item))
    }

    /**
     * Starts at -50, so in one show() the first item gets 0 ms, the second 50 ms, the third 100
     * ms. Calling show() again without close() keeps counting up from the last value.
     */
    private fun getAnimDelay(): Long {
        animDelay += 50
        return animDelay
    }

    /**
     * Stops each PlayableView countdown before its view is detached. Children of other types are
     * skipped by the safe cast.
     */
    private fun removeQuickStreamingItems() {
        (0 until layout_quick_streaming.childCount).forEach {
            (layout_quick_streaming.getChildAt(it) as? PlayableView)?.stopCountdown()
        }
        layout_quick_streaming.removeAllViews()
    }

    /**
     * isSmall gives scale 0.9 and the marginB side margin. Otherwise the scale is 1.0 and marginA
     * * 1.0 leaves marginA unchanged.
     */
    private fun setScale(isSmall: Boolean) {
        val scale = if (isSmall) 0.9f else 1.0f
        val p = topPaddingA
        val side = sidePadding
        val bottom = bottomPadding
        val m = textMargin
        val lp = if (isSmall) marginB else (marginA * scale).toInt()


        // Scales the whole container around its pivot, so paddings and margins below are set in
        // unscaled pixels.
        container.scaleX = scale
        container.scaleY = scale

        btn_menu_playmode.setPadding(side, p, side, bottom)
        btn_menu_playmode.setPadding(side, p, side, bottom)

        btn_menu_controller.setPadding(side, p, side, bottom)
        btn_menu_controller.setPadding(side, p, side, bottom)

        btn_menu_alarm.setPadding(side, p, side, bottom)
        btn_menu_alarm.setPadding(side, p, side, bottom)

        btn_menu_settings.setPadding(side, p, side, bottom)
        btn_menu_settings.setPadding(side, p, side, bottom)

        btn_menu_keyboard.setPadding(side, p, side, bottom)
        btn_menu_keyboard.setPadding(side, p, side, bottom)


        btn_menu_exit.setPadding(side, p, side, bottom)
        btn_menu_exit.setPadding(side, p, side, bottom)

        // Applies the same side margin to each item row. The layout params must be assigned back
        // for the view to pick up the change.
        var lparam = layout_menu_playmode.layoutParams as LinearLayout.LayoutParams
        lparam.leftMargin = lp
        lparam.rightMargin = lp
        layout_menu_playmode.layoutParams = lparam

        lparam = layout_menu_controller.layoutParams as LinearLayout.LayoutParams
        lparam.leftMargin = lp
        lparam.rightMargin = lp
        layout_menu_controller.layoutParams = lparam

        lparam = layout_menu_alarm.layoutParams as LinearLayout.LayoutParams
        lparam.leftMargin = lp
        lparam.rightMargin = lp
        layout_menu_alarm.layoutParams = lparam

        lparam = layout_menu_settings.layoutParams as LinearLayout.LayoutParams
        lparam.leftMargin = lp
        lparam.rightMargin = lp
        layout_menu_settings.layoutParams = lparam

        lparam = layout_menu_keyboard.layoutParams as LinearLayout.LayoutParams
        lparam.leftMargin = lp
        lparam.rightMargin = lp
        layout_menu_keyboard.layoutParams = lparam

        lparam = layout_menu_exit.layoutParams as LinearLayout.LayoutParams
        lparam.leftMargin = lp
        lparam.rightMargin = lp
        layout_menu_exit.layoutParams = lparam

        // A negative top margin pulls each label up by textMargin, toward the button above it.
        lparam = txt_menu_playmode.layoutParams as LinearLayout.LayoutParams
        lparam.topMargin = -m
        txt_menu_playmode.layoutParams = lparam

        lparam = txt_menu_controller.layoutParams as LinearLayout.LayoutParams
        lparam.topMargin = -m
        txt_menu_controller.layoutParams = lparam

        lparam = txt_menu_alarm.layoutParams as LinearLayout.LayoutParams
        lparam.topMargin = -m
        txt_menu_alarm.layoutParams = lparam

        lparam = txt_menu_settings.layoutParams as LinearLayout.LayoutParams
        lparam.topMargin = -m
        txt_menu_settings.layoutParams = lparam

        lparam = txt_menu_keyboard.layoutParams as LinearLayout.LayoutParams
        lparam.topMargin = -m
        txt_menu_keyboard.layoutParams = lparam

        lparam = txt_menu_exit.layoutParams as LinearLayout.LayoutParams
        lparam.topMargin = -m
        txt_menu_exit.layoutParams = lparam
    }

    fun updateAlarmIcon(alarmOn: Boolean) {
        val iconRes = if (alarmOn) R.drawable.btn_fab_dark_alarm_on else R.drawable.btn_fab_dark_alarm
        btn_menu_alarm.setImageResource(iconRes)
    }

    /**
     * True while the view is VISIBLE. close() sets GONE.
     */
    val isShowing get() = visibility == VISIBLE

    // region Control
    fun close() {
        LogUtils.d(TAG, "close called. animDelay: $animDelay")
        // After show() animDelay is at least 150, since it schedules four or five items. Before
        // any show(), or after a close(), it is -50, so a repeated close() returns here and does
        // nothing.
        if (animDelay < 50) {
            return
        }
        animDelay = -50

        visibility = GONE
        layout_menu_playmode.clearAnimation()
        layout_menu_chatmode.clearAnimation()
        layout_menu_controller.clearAnimation()
        layout_menu_alarm.clearAnimation()
        layout_menu_settings.clearAnimation()
        layout_menu_keyboard.clearAnimation()
        layout_menu_exit.clearAnimation()

        // The quick-streaming sheet is hidden, but its PlayableView children stay until the next
        // game-list result removes them.
        sheet_quick_streaming.visibility = GONE

        // INVISIBLE, not GONE, matches the state show() sets before its animations make items
        // VISIBLE.
        layout_menu_playmode.visibility = INVISIBLE
        layout_menu_chatmode.visibility = INVISIBLE
        layout_menu_controller.visibility = INVISIBLE
        layout_menu_alarm.visibility = INVISIBLE
        layout_menu_settings.visibility = INVISIBLE
        layout_menu_keyboard.visibility = INVISIBLE
        layout_menu_exit.visibility = INVISIBLE
        handler.removeCallbacks(autoCloseTask)
        autoCloseTask = null
    }

    fun updateControllerIcon(isOn: Boolean) {
        val iconRes = if (isOn) R.drawable.btn_fab_dark_controller else R.drawable.btn_fab_dark_controller_off
        btn_menu_controller.setImageResource(iconRes)
    }

    fun enableAlarm() {
        alarmEnabled = true
        updateAlarmIcon(true)
    }

    /**
     * Re-binds all listeners on each call. A click handler runs its callback before close(),
     * except the controller toggle, which keeps the menu open.
     */
    fun show(gameItem: CardViewData, isSmall: Boolean, isAutoClose: Boolean = false) {
        // Read per user id and game code. The local is captured by the controller listener below,
        // so toggles last until the next show() reads the preference again.
        var enabled = PreferenceUtil.getYetiControllerEnable(NcUser.getUserId(), gameItem.gameCode)
        updateControllerIcon(enabled)
        // closes the menu automatically after 3 seconds
        if (isAutoClose) {
            // Any earlier auto-close task is dropped first, so only the latest show() schedules a
            // close 3000 ms later.
            handler.removeCallbacks(autoCloseTask)
            autoCloseTask = Runnable { close() }
            handler.postDelayed(autoCloseTask, 3000)
        }
        setScale(isSmall)
        container.setOnClickListener {
            close()
        }
        btn_close.setOnClickListener {
            close()
        }

        layout_menu_chatmode.setOnClickListener {
            chatModeCallback?.invoke()
            close()
        }
        btn_menu_playmode.setOnClickListener {
            playModeCallback?.invoke()
            close()
        }
        btn_menu_settings.setOnClickListener {
            settingsCallback?.invoke()
            close()
        }
        btn_menu_keyboard.setOnClickListener {
            keyboardCallback?.invoke()
            close()
        }
        btn_menu_exit.setOnClickListener {
            exitCallback?.invoke()
            close()
        }
        // Clears the shared alarm flag and the icon whenever the alarm button is used.
        btn_menu_alarm.setOnClickListener {
            alarmCallback?.invoke()
            alarmEnabled = false
            updateAlarmIcon(false)
            close()
        }
        btn_menu_controller.setOnClickListener {
            enabled = !enabled
            controllerOnOffCallback?.invoke(enabled)
            updateControllerIcon(enabled)
        }

        // All items start hidden. The ones not set GONE below are made VISIBLE by their delayed
        // ShowItemRunnable.
        layout_menu_playmode.visibility = INVISIBLE
        layout_menu_chatmode.visibility = INVISIBLE
        layout_menu_controller.visibility = INVISIBLE
        layout_menu_alarm.visibility = INVISIBLE
        layout_menu_settings.visibility = INVISIBLE
        layout_menu_keyboard.visibility = INVISIBLE
        layout_menu_exit.visibility = INVISIBLE
        visibility = VISIBLE

        // Small layout example: play mode, alarm, settings and exit are animated at 0, 50, 100 and
        // 150 ms. Chat mode, controller, keyboard, the close button and the quick-streaming sheet
        // are GONE.
        if (isSmall) {
            container.setPadding(0, 0, 0, 0)
            btn_close.visibility = GONE
            sheet_quick_streaming.visibility = GONE
            layout_menu_chatmode.visibility = GONE
            layout_menu_controller.visibility = GONE
            layout_menu_keyboard.visibility = GONE
            startItemAnimation(layout_menu_playmode)
        } else {
            container.setPadding(0, topPaddingB, 0, 0)
            // Full layout: controller, keyboard, alarm, settings and exit are animated at 0 to 200
            // ms, and the game list for the quick-streaming row is requested.
            loadGameList(gameItem)

            // Chat mode is shown only for the game codes "lin" and "lintest". It skips the
            // animation and appears at once.
            val isLinGame = gameItem.gameCode == "lin" || gameItem.gameCode == "lintest"
            layout_menu_chatmode.visibility = if (isLinGame) VISIBLE else GONE
            btn_close.visibility = VISIBLE
            sheet_quick_streaming.visibility = VISIBLE
            layout_menu_playmode.visibility = GONE
            startItemAnimation(layout_menu_controller)
            startItemAnimation(layout_menu_keyboard)
        }

        startItemAnimation(layout_menu_alarm)
        startItemAnimation(layout_menu_settings)
        startItemAnimation(layout_menu_exit)

        // Syncs the icon with the shared flag, which another instance or enableAlarm() may have
        // changed.
        updateAlarmIcon(alarmEnabled)
    }


    /**
     * Inner class, so it can reset the outer loading flag and fill the outer layouts.
     */
    private inner class PlayableCardCallback(private val gameItem: CardViewData) : MessageListener {
        override fun handleMessage(result: JSONObject) {
            loading = false
            LogUtils.d(TAG, "showPlayableCard : $result")
            // Old entries go first, so each result replaces the row. After an error in handleEvent
            // the previous entries stay.
            removeQuickStreamingItems()
            // Declared outside the loops, so numbering continues across every type-0 entry in one
            // result.
            var idx = 0
            val gateCardData = Gson().fromJson(result.toString(), GateCardData::class.java)
            gateCardData.gateCardViewDataList?.forEach {

                // Quick Streaming 게임 목록 표시
                if (it.type == 0) {
                    // Only the first group of a type-0 entry is read. An empty group list throws
                    // IndexOutOfBoundsException here.
                    val dataGroup = it.cardViewGroupDataList[0]

                    // Example: room ids "a", "", "cur", "b" with the current room "cur" leave a
                    // and b, built as PlayableView 0 and 1.
                    val games = dataGroup.cardViewDataList
                        .filter { item -> !TextUtils.isEmpty(item.roomId) }
                        .filter { item -> item.roomId != gameItem.roomId }

                    // The empty-text label changes only when a type-0 entry exists, so a result
                    // without one leaves it as it was.
                    if(games.isNotEmpty()) {
                        txt_quick_empty_game.visibility = View.GONE

                        games.forEach { item ->
                            val playableView = PlayableView(context, idx++)
                            layout_quick_streaming.addView(playableView)
                            // On selection the owner's callback runs first, then a
                            // "video_transition" analytics event records the current and the next
                            // game codes.
                            playableView.bind(item) {
                                otherGameStartCallback?.invoke(item)
                                val bundle = Bundle()
                                bundle.putString("current_game", gameItem.gameCode)
                                bundle.putString("next_game", item.gameCode)
                                FirebaseAnalytics.getInstance(context).logEvent("video_transition", bundle)
                            }
                        }
                    }
                    else {
                        txt_quick_empty_game.visibility = View.VISIBLE
                    }
                }
            }
        }

        /**
         * Only releases the loading guard, so the next show() can request again.
         */
        override fun handleEvent(error: ErrorData2) {
            loading = false
        }
    }
    // endregion
}
