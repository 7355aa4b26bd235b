/*
 * Builds one card in a horizontal game list. The comingSoon flag, fixed at construction, decides
 * whether it shows a game card or a coming-soon placeholder, each from its own layout. For a game
 * card, init sizes the card from the screen's short side, collects its child views into the
 * GameView holder, calls bindGameImages and registers a local broadcast receiver that shows or
 * hides the message badge. bindGameImages then branches on item.status into showPlayableState or
 * showUnavailableState, which attach the click handlers for messages, the character info panel,
 * streaming and the game-start button. startVideo, stopVideo and release are public, and release
 * unregisters the receiver.
 */
package com.sybenex.mplayer.ui.custom

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cunoraz.gifview.library.GifView
import com.sybenex.android.mop.NcLogger
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.CountdownTimer
import com.sybenex.mplayer.common.GameCodeHelper
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.environment.Environment2
import com.sybenex.mplayer.model.AccountData
import com.sybenex.mplayer.model.CardViewData
import com.sybenex.mplayer.ui.activity.StreamingActivity
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog
import com.sybenex.mplayer.ui.dialog.GameMessageDialog
import com.sybenex.yetisdk.ErrorData2
import com.sybenex.yetisdk.MessageListener
import com.sybenex.yetisdk.YetiClient
import java.util.Locale
import me.grantland.widget.AutofitTextView
import org.json.JSONObject

/**
 * [FrameLayout] for showing game card on horizontal mode.
 */
class GameCardLandView(internal val context: Context, var item: CardViewData, val position: Int, private val comingSoon: Boolean = false) : FrameLayout(context) {
    companion object {
        private val TAG = GameCardLandView::class.java.simpleName
    }

    /**
     * Shared by the info panel's show and hide handlers: the show handler starts its repeating
     * ticks and the previous button stops them.
     */
    private val countdownTimer = CountdownTimer()

    /**
     * Margins are converted from dp to pixels once per instance with this view's context, and init
     * reads them when it builds the layout params.
     */
    private val marginSmall = Utils.dp2px(context, 8)
    private val marginMedium = Utils.dp2px(context, 12)
    private val marginLarge = Utils.dp2px(context, 16)
    private val marginXLarge = Utils.dp2px(context, 28)
    private val marginXXLarge = Utils.dp2px(context, 40)
    private val marginHuge = Utils.dp2px(context, 52)

    /**
     * Raw resource URI of this game's horizontal video, fixed at construction from item.gameCode;
     * a null game code passes an empty string to GameCodeHelper. Because item is a var, assigning
     * a new item later does not change this URI.
     */
    private val videoUri: String = "android.resource://com.sybenex.mplayer/raw/${GameCodeHelper.INSTANCE.getHorizontalVideoName(item.gameCode ?: "")}"

    /**
     * Gate for the play click: showPlayableState sets it true, showUnavailableState sets it false,
     * and each accepted play click clears it for two seconds so repeated taps cannot launch
     * streaming twice.
     */
    private var clickable = true

    /**
     * Handles "game_push" local broadcasts, registered only for game cards, and touches the badge
     * only when both game_client_id and play_app_id match this card's item; missing ids become
     * empty strings.
     */
    private val pushReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.d(TAG, "[receiverPush onReceive($position)] intent: ${intent.extras}, item: $item")
            // Defaults to -1 when absent, so a push with neither a count nor new_message falls to
            // the else branch and hides the badge.
            val badgeCount = intent.getIntExtra("badge_count", -1)
            val newMessage = intent.getBooleanExtra("new_message", false)
            val gameClientId = intent.getStringExtra("game_client_id") ?: ""
            val playAppId = intent.getStringExtra("play_app_id") ?: ""

            if (gameClientId == item.gameClientId && playAppId == item.playAppId) {
                if (badgeCount > 0 || newMessage) {
                    // A positive count replaces the stored count, while a new_message push without
                    // one increments it. Example: with 3 stored, a push with new_message true and
                    // no badge_count gives 4; a push with badge_count 7 gives 7.
                    item.badgeCount = if (badgeCount <= 0) (item.badgeCount + 1) else badgeCount
                    setBadgeVisible(true)
                } else {
                    setBadgeVisible(false)
                }
            }
        }
    }

    /**
     * Child views of the game layout. It stays null for coming-soon cards, and exactly one of
     * views and comingSoonView is set by init.
     */
    private var views: GameView? = null
    private var comingSoonView: ComingSoonView? = null

    init {
        LogUtils.d(TAG, "Position : $position, Item: $item")

        // The card is the screen's short side minus 106 dp tall, and 6/7 of that wide. Example: a
        // 1080 px short side at 3x density gives 1080 - 318 = 762 px high and about 653 px wide.
        val height = Environment2.getScreenShortSide() - Utils.dp2px(context, 106)
        val width = height / 7f * 6f

        val params = LayoutParams(width.toInt(), height).apply {
            gravity = Gravity.CENTER_VERTICAL
            topMargin = marginHuge
            bottomMargin = marginXLarge
            rightMargin = marginSmall
            // The first card gets an extra 40 dp on its left so the list starts inset; every other
            // card uses only the small margin.
            leftMargin = if (position == 0) marginXXLarge + marginSmall else marginSmall
        }

        if (!comingSoon) {
            // Card layout
            Utils.getViewInstance(context, R.layout.layout_gate_game_land).also {
                addView(it)

                // Very flattened layout...
                views = GameView(
                    cardGame = it.findViewById(R.id.card_gate_game),
                    videoView = it.findViewById(R.id.videoview_gate_game),
                    imgDisabled = it.findViewById(R.id.img_gate_game_disabled),
                    imgLogo = it.findViewById(R.id.img_gate_game_logo),
                    viewAccount = it.findViewById(R.id.view_gate_game_account),
                    viewRegion = it.findViewById(R.id.view_gate_game_region),
                    txtRegionName = it.findViewById(R.id.txt_gate_game_region_name),
                    txtServerName = it.findViewById(R.id.txt_gate_game_server_name),
                    txtCharacterName = it.findViewById(R.id.txt_gate_game_character_name),
                    viewAccountName = it.findViewById(R.id.view_gate_game_account_name),
                    txtAccountName = it.findViewById(R.id.txt_gate_game_account_name),
                    imgAccountName = it.findViewById(R.id.img_gate_game_account_name),
                    btnPlay = it.findViewById(R.id.btn_gate_game_play),
                    btnStart = it.findViewById(R.id.btn_gate_game_start),
                    btnMessage = it.findViewById(R.id.btn_gate_game_messages),
                    viewStart = it.findViewById(R.id.view_gate_game_start),
                    viewMessage = it.findViewById(R.id.view_gate_game_messages),
                    viewMessageNew = it.findViewById(R.id.view_gate_game_messages_new),
                    btnCharacterInfo = it.findViewById(R.id.btn_gate_game_character_info),
                    viewCharacterInfo = it.findViewById(R.id.view_gate_game_character_info),
                    cardInfo = it.findViewById(R.id.card_gate_info),
                    cardInfoThumbnail = it.findViewById(R.id.card_gate_info_thumbnail),
                    btnInfoPrevious = it.findViewById(R.id.btn_gate_info_prev),
                    btnInfoRefresh = it.findViewById(R.id.btn_gate_info_refresh),
                    txtInfoCharacterName = it.findViewById(R.id.txt_gate_info_character_name),
                    txtInfoServerName = it.findViewById(R.id.txt_gate_info_server_name),
                    imgInfoCharacterUnknown = it.findViewById(R.id.img_gate_info_character_unknown),
                    imgInfoServerUnknown = it.findViewById(R.id.img_gate_info_server_unknown),
                    viewInfoLocation = it.findViewById(R.id.layout_gate_info_character_location),
                    viewInfoExp = it.findViewById(R.id.layout_gate_info_character_exp),
                    viewInfoKill = it.findViewById(R.id.layout_gate_info_character_kill),
                    viewInfoMoney = it.findViewById(R.id.layout_gate_info_character_money),
                    viewInfoItem = it.findViewById(R.id.layout_gate_info_character_item),
                    txtInfoLocation = it.findViewById(R.id.txt_gate_info_character_location),
                    txtInfoExp = it.findViewById(R.id.txt_gate_info_character_exp),
                    txtInfoKill = it.findViewById(R.id.txt_gate_info_character_kill),
                    txtInfoMoney = it.findViewById(R.id.txt_gate_info_character_money),
                    txtInfoItem = it.findViewById(R.id.txt_gate_info_character_item),
                    txtInfoMoneyDesc = it.findViewById(R.id.txt_gate_info_character_money_desc),
                    btnInfoThumbnail = it.findViewById(R.id.btn_gate_info_thumbnail),
                    imgInfoThumbnail = it.findViewById(R.id.img_gate_info_thumbnail))
            }

            // The computed params go on the inner card view, not on this FrameLayout.
            views?.cardGame?.layoutParams = params

            // The thumbnail is the card width minus 24 dp wide and half the card width tall. With
            // the 653 px card above at 3x density, that is about 581 by 326 px.
            val thumbnailWidth = (width - Utils.dp2px(context, 24)).toInt()
            val thumbnailHeight = (width / 16 * 8).toInt()
            val thumbnailParams = LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight).apply {
                setMargins(marginMedium, marginMedium, marginMedium, marginMedium)
            }
            views?.cardInfoThumbnail?.layoutParams = thumbnailParams

            bindGameImages()

            // Register receiver for push
            LocalBroadcastManager.getInstance(context).registerReceiver(pushReceiver, IntentFilter("game_push"))
        } else {
            // Coming soon card
            Utils.getViewInstance(context, R.layout.layout_gate_comingsoon).also {
                addView(it)
                // Coming-soon cards reuse params with a larger right margin and full parent
                // height, so the computed height is not used for them.
                params.rightMargin = marginLarge
                params.height = LayoutParams.MATCH_PARENT
                comingSoonView = ComingSoonView(it.findViewById(R.id.card_comingsoon))
                comingSoonView?.cardComingSoon?.layoutParams = params
            }
        }
    }

    /**
     * INVISIBLE, not GONE, so hiding the badge keeps its space in the layout.
     */
    private fun setBadgeVisible(visible: Boolean) {
        views?.viewMessageNew?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    /**
     * Set images for [item]
     */
    private fun bindGameImages() {
        // The server name gets a default resource here, which is overwritten below when
        // item.serverName is non-empty.
        views?.imgDisabled?.setImageResource(GameCodeHelper.INSTANCE.getDimmedCardRes(item.gameCode))
        views?.imgLogo?.setImageResource(GameCodeHelper.INSTANCE.getLogoCardRes(item.gameCode))
        views?.txtServerName?.setText(GameCodeHelper.INSTANCE.getServerNameRes(item.gameCode))

        // Change thumbnail layout by game code
        when (item.gameCode.lowercase(Locale.getDefault())) {
            "lin", "lintest" -> {
                views?.viewInfoLocation?.visibility = View.GONE
                views?.viewInfoItem?.visibility = View.GONE
            }
            "bnsr", "bnsrtest" -> {
                views?.viewInfoKill?.visibility = View.GONE
                views?.viewInfoItem?.visibility = View.GONE
                views?.txtInfoMoneyDesc?.setText(R.string.card_info_adena2)
            }
            else -> {
                views?.viewInfoLocation?.visibility = View.GONE
                views?.viewInfoKill?.visibility = View.GONE
            }
        }

        // A null or empty publisher name hides the region text rather than showing an empty label.
        if (TextUtils.isEmpty(item.publisherDisplayName)) {
            views?.txtRegionName?.visibility = View.GONE
            views?.txtRegionName?.text = ""
        } else {
            views?.txtRegionName?.visibility = View.VISIBLE
            views?.txtRegionName?.text = item.publisherDisplayName
        }
        if (!TextUtils.isEmpty(item.serverName)) {
            views?.txtServerName?.text = item.serverName
        }

        // getIcon returns 0 and getName returns "" for unknown providers. Both the account label
        // and the character label start with the account name; showPlayableState replaces the
        // character label when a character name exists.
        views?.imgAccountName?.setImageResource(getIcon())
        views?.txtAccountName?.text = getName()
        views?.txtCharacterName?.text = getName()
        views?.txtInfoCharacterName?.text = item.characterName

        // Status 0: unavailable, 1: playable
        when (item.status) {
            // Any status other than 0 or 1 matches neither branch: no click handlers are attached,
            // clickable keeps its initial true and no video is started.
            0 -> showUnavailableState()
            1 -> showPlayableState()
        }
    }

    /** Set [clickable] true and setup views for playable cards. */
    private fun showPlayableState() {
        // Re-enables the play handler's gate before it is attached below.
        clickable = true

        views?.viewStart?.visibility = View.GONE
        views?.viewMessage?.visibility = View.VISIBLE
        views?.viewCharacterInfo?.visibility = View.VISIBLE
        views?.txtCharacterName?.visibility = View.VISIBLE
        views?.imgDisabled?.visibility = View.GONE

        // With no character name, the account row is shown in the lighter color and the info panel
        // shows the unknown-character image; otherwise the character name replaces the account
        // label.
        if (TextUtils.isEmpty(item.characterName)) {
            views?.viewAccountName?.visibility = View.VISIBLE
            views?.txtCharacterName?.visibility = View.GONE
            views?.txtAccountName?.setTextColor(Color.parseColor("#c4c8d7"))
            views?.txtInfoCharacterName?.visibility = View.INVISIBLE
            views?.imgInfoCharacterUnknown?.visibility = View.VISIBLE
        } else {
            views?.viewAccountName?.visibility = View.GONE
            views?.txtCharacterName?.visibility = View.VISIBLE
            views?.txtInfoCharacterName?.visibility = View.VISIBLE
            views?.imgInfoCharacterUnknown?.visibility = View.GONE
            views?.txtCharacterName?.text = item.characterName
        }
        if (TextUtils.isEmpty(item.serverName)) {
            views?.txtInfoServerName?.text = ""
            views?.imgInfoServerUnknown?.visibility = View.VISIBLE
        } else {
            views?.txtInfoServerName?.text = item.serverName
            views?.imgInfoServerUnknown?.visibility = View.GONE
        }

        // One listener serves both the timer ticks and the refresh button, and each response
        // overwrites all five info rows and the thumbnail. optInt reads a missing "State" as 0,
        // which counts as success here.
        val characterInfoListener = object : MessageListener {
            override fun handleMessage(result: JSONObject) {
                LogUtils.d(TAG, "YetiClient.getCharacterInfo result : $result")
                val state = result.optInt("State") == 0
                val location = result.optString("Location")
                val exp = result.optString("Exp")
                val kill = result.optString("Kill")
                val money = result.optString("Money")
                // This local item shadows the card's item field inside handleMessage.
                val item = result.optString("Item")
                val thumbnail = result.optString("Thumbnail")
                val defaults = context.getString(R.string.card_info_not_yet)

                views?.txtInfoLocation?.text = if (state) location else defaults
                views?.txtInfoExp?.text = if (state) exp else defaults
                views?.txtInfoKill?.text = if (state) kill else defaults
                views?.txtInfoMoney?.text = if (state) money else defaults
                views?.txtInfoItem?.text = if (state) item else defaults
                // The thumbnail is set whatever the State value is.
                views?.imgInfoThumbnail?.setImageBitmap(Utils.getBitmapFromBase64(thumbnail))
            }

            // Errors are ignored, so a failed request leaves the previously shown values in place.
            override fun handleEvent(error: ErrorData2) {}
        }

        val messageAction = View.OnClickListener {
            GameMessageDialog(context, item.playAppId, item.gameClientId).show()
        }
        views?.btnMessage?.setOnClickListener(messageAction)
        views?.viewMessage?.setOnClickListener(messageAction)

        val infoAction = View.OnClickListener {
            // Without a character name, a toast is shown and neither the panel nor the timer
            // starts.
            if (TextUtils.isEmpty(item.characterName)) {// Not having character name
                Toast.makeText(context, R.string.card_info_empty, Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }

            // Show info card
            AnimationUtils.loadAnimation(context, R.anim.anim_gate_info_show).also {
                it.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationStart(animation: Animation?) {
                        // Made visible when the animation starts so the show animation plays on a
                        // visible view.
                        views?.cardInfo?.visibility = View.VISIBLE
                    }
                    override fun onAnimationEnd(animation: Animation?) {}
                })
            }.also {
                views?.cardInfo?.startAnimation(it)
            }

            // Start countdown
            countdownTimer.start(Long.MAX_VALUE, 10_000L, object : CountdownTimer.CountdownListener {
                override fun onTick(time: Long) {
                    if (time > 0) {
                        YetiClient.getCharacterInfo(item.roomId, characterInfoListener)
                    }
                }

                override fun onFinish() {}
            })
        }
        views?.btnCharacterInfo?.setOnClickListener(infoAction)
        views?.viewCharacterInfo?.setOnClickListener(infoAction)
        views?.btnInfoRefresh?.setOnClickListener {// Refresh game info
            YetiClient.getCharacterInfo(item.roomId, characterInfoListener)
        }
        views?.btnInfoPrevious?.setOnClickListener {// Hide game info
            AnimationUtils.loadAnimation(context, R.anim.anim_gate_info_hide).also {
                it.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        // The panel is hidden only when the animation ends, so the hide animation
                        // stays visible.
                        views?.cardInfo?.visibility = View.GONE
                    }
                })
            }.also {
                views?.cardInfo?.startAnimation(it)
            }

            // Stop countdown
            countdownTimer.stop()
        }
        val startAction = View.OnClickListener {
            // startActivityForResult needs an Activity, so with any other context the taps do
            // nothing.
            if (context is Activity && clickable) {
                // Click cool time (2 sec)
                clickable = false
                // Re-enables the gate 2000 ms later through a Handler bound to the current thread.
                Handler().postDelayed({ clickable = true }, 2000)

                // Start streaming
                GameCodeHelper.INSTANCE.saveLastGameCode(item.gameCode)
                NcLogger.setUserGroup(GameCodeHelper.INSTANCE.getActiveGameFlags(), null)

                val intent = Intent(context, StreamingActivity::class.java)
                // The whole CardViewData goes to the activity under "card_view_data", and request
                // code 1001 identifies its result in the hosting Activity.
                intent.putExtra("card_view_data", item)
                context.startActivityForResult(intent, 1001)
            }
        }
        views?.btnPlay?.setOnClickListener(startAction)
        views?.btnInfoThumbnail?.setOnClickListener(startAction)
        // Playable cards start their video as soon as the state is applied, which happens during
        // init.
        startVideo()
    }

    /**
     * Unknown provider codes return 0, which the caller passes to setImageResource.
     */
    private fun getIcon(): Int {
        return when (item.providerCode) {
            "google" -> R.drawable.icon_google
            "np" -> R.drawable.icon_nc
            "apple" -> R.drawable.icon_apple
            "facebook" -> R.drawable.icon_fb
            else -> 0
        }
    }

    private fun getName(): String {
        return when (item.providerCode) {
            "np" -> {
                // For "np" accounts the result is the masked login name, prefixed with the
                // provider in brackets when one is known; provider "X" gives "[X] " followed by
                // the masked name.
                val gameProvider = AccountData.getPlayncGameProvider(context, item.clientLoginName)
                if (gameProvider.isNullOrEmpty()) {
                    AccountData.getMaskedPlayncName(item.clientLoginName)
                } else {
                    "[$gameProvider] ${AccountData.getMaskedPlayncName(item.clientLoginName)}"
                }
            }
            "google", "apple", "facebook" -> item.clientUserName
            else -> ""
        }
    }

    /** Set [clickable] false and setup views for unavailable cards. */
    private fun showUnavailableState() {
        clickable = false

        // The video is hidden here, and startVideo will not show it again because it checks for
        // status 1.
        views?.videoView?.visibility = View.GONE
        views?.viewStart?.visibility = View.VISIBLE
        views?.viewMessage?.visibility = View.GONE
        views?.viewCharacterInfo?.visibility = View.GONE
        views?.viewAccountName?.visibility = View.VISIBLE
        views?.txtCharacterName?.visibility = View.GONE
        views?.imgDisabled?.visibility = View.VISIBLE
        views?.txtAccountName?.setTextColor(Color.parseColor("#5d626f"))

        // Left empty on purpose, so a timeout on the start button triggers nothing.
        views?.btnStart?.onTimeOver = {
            // Nothing
        }
        // Asks YetiClient.startGame for this playAppId. Result code 0 or 102 resets the button at
        // once; any other code shows the error dialog, and the button is reset only from that
        // dialog's callback. handleEvent is empty, so an event never resets the button.
        views?.btnStart?.onClickStart = {
            YetiClient.startGame(item.playAppId, object : MessageListener {
                override fun handleEvent(error: ErrorData2) {}
                override fun handleMessage(result: JSONObject) {
                    LogUtils.d(TAG, "YetiClient.startGame result : $result")
                    val resultCode = result.optInt("ResultCode")
                    if (resultCode != 0 && resultCode != 102) {
                        CommonErrorDialog.Companion.showCardErrorDialog(context, resultCode) {
                            views?.btnStart?.reset()
                        }
                    } else {
                        views?.btnStart?.reset()
                    }
                }
            })
        }
        // Taps anywhere on the start area are passed to the button's onStartClicked.
        views?.viewStart?.setOnClickListener {
            views?.btnStart?.onStartClicked()
        }
    }

    /**
     * Returns false when there is no video view, as on coming-soon cards.
     */
    fun isVideoPlaying(): Boolean {
        return views?.videoView?.isPlaying ?: false
    }

    fun startVideo() {
        // Only status 1 cards play. The URI is set again on every call, so playback restarts from
        // the beginning.
        if (item.status == 1) {
            views?.videoView?.setVideoURI(Uri.parse(videoUri))
            views?.videoView?.start()
            views?.videoView?.visibility = View.VISIBLE
        }
    }

    fun stopVideo() {
        if (item.status == 1) {
            views?.videoView?.stopPlayback()
        }
    }

    /**
     * Unregisters pushReceiver, so later pushes no longer change this card's badge.
     */
    fun release() {
        LogUtils.d(TAG, "GameCardLandView released($position)")
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pushReceiver)
    }

    /**
     * Holder for the layout's children, looked up once in init so later methods avoid repeated
     * findViewById. btnStart is a GameStartButtonLand, whose onClickStart, onTimeOver and reset
     * drive the unavailable state.
     */
    data class GameView(
            val cardGame: View,
            val videoView: VideoView,
            val imgDisabled: ImageView,
            val imgLogo: ImageView,
            val viewAccount: View,
            val viewRegion: View,
            val txtRegionName: TextView,
            val txtServerName: TextView,
            val txtCharacterName: AutofitTextView,
            val viewAccountName: View,
            val txtAccountName: AutofitTextView,
            val imgAccountName: ImageView,
            val btnPlay: View,
            val btnStart: GameStartButtonLand,
            val btnMessage: View,
            val viewStart: View,
            val viewMessage: View,
            val viewMessageNew: View,
            val btnCharacterInfo: View,
            val viewCharacterInfo: View,
            val cardInfo: View,
            val cardInfoThumbnail: View,
            val btnInfoPrevious: View,
            val btnInfoRefresh: View,
            val txtInfoCharacterName: TextView,
            val txtInfoServerName: TextView,
            val imgInfoCharacterUnknown: GifView,
            val imgInfoServerUnknown: GifView,
            val viewInfoLocation: View,
            val viewInfoExp: View,
            val viewInfoKill: View,
            val viewInfoMoney: View,
            val viewInfoItem: View,
            val txtInfoLocation: TextView,
            val txtInfoExp: TextView,
            val txtInfoKill: TextView,
            val txtInfoMoney: TextView,
            val txtInfoItem: TextView,
            val txtInfoMoneyDesc: TextView,
            val btnInfoThumbnail: View,
            val imgInfoThumbnail: ImageView
    )

    /**
     * Holds only the coming-soon card root, whose layout params init sets.
     */
    data class ComingSoonView(val cardComingSoon: View)
}
