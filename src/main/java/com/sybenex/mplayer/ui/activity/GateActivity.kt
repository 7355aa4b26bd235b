/*
 * Loads the game list on create, on a new intent, on pull or status refresh, and on every gateway
 * launcher or signaling event. Each load goes through setLoading, which lays out the first gate
 * view's groups. In landscape they become GameCardLandView cards; in portrait they go into a
 * horizontal RecyclerView adapter. After each successful load, openRequestedGame checks the intent
 * extras and may start StreamingActivity. The gateway listener is installed in onCreate and
 * removed in onDestroy. Cards are released both before they are replaced and on destroy.
 */
package com.sybenex.mplayer.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.DeviceIdWhitelist
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.CardViewData
import com.sybenex.mplayer.model.CardViewGroupData
import com.sybenex.mplayer.model.GateCardData
import com.sybenex.mplayer.ui.custom.GameCardLandView
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog
import com.sybenex.mplayer.ui.dialog.SettingsDialog
import com.sybenex.mplayer.ui.gate.GateGamePortAdapter
import com.sybenex.yetisdk.ErrorData2
import com.sybenex.yetisdk.MessageListener
import com.sybenex.yetisdk.YetiClient
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_gate.*
import org.json.JSONObject

/**
 * ## GateActivity
 *
 * The lobby: the user's PCs and their games from YetiClient.getGameList, as cards in landscape or
 * as the portrait list, or the device status when there is no game to show; its button opens the
 * settings. LoginActivity and PushClickIntentService open it and pass on the extras play_app_id
 * and game_client_id and the intent's action.
 */
class GateActivity : SessionBaseActivity() {
    companion object {
        private val TAG = GateActivity::class.java.simpleName
    }

    /**
     * Kept so that release can be called on each card before it is dropped, both in showLandscape
     * and in onDestroy.
     */
    private val landCards = ArrayList<GameCardLandView>()
    private var portAdapter: GateGamePortAdapter? = null
    /**
     * Group codes behind the current adapter. They are compared with each new load to decide
     * whether the adapter can be reused.
     */
    private var portGroupCodes: List<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate)
        registerCustomLogger()
        applyPreferences()
        view_gate_status.onRefresh = { setLoading() }
        btn_gate_settings.setOnClickListener { SettingsDialog(this).show() }
        // The gateway's news of the user's PCs and games (a PC paired, a game started) reloads
        // the list; its commands and errors also reach a running stream.
        YetiClient.setEventListener(object : YetiClient.YetiEventListener {
            override fun onError(error: ErrorData2) {
                // Errors are forwarded only while a stream holds card data. Otherwise they are
                // dropped.
                if (StreamingActivity.hasCardData()) StreamingActivity.onYetiError(error)
            }
            override fun onLauncherStatusChanged(isOnline: Boolean) = setLoading()
            override fun onGameUpdate(resultCode: Int, playAppId: String, state: Int, progress: Int) {}
            override fun onSignalingCommand(command: String) {
                if (StreamingActivity.hasCardData()) StreamingActivity.onGameStatus(command)
                setLoading()
            }
        })
        // First load, after the listener is in place so that events arriving during the request
        // also reload.
        setLoading()
    }

    override fun onDestroy() {
        // Cleared first, so gateway events no longer call setLoading on this destroyed activity.
        YetiClient.setEventListener(null)
        landCards.forEach { it.release() }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes openRequestedGame read the new intent's extras, not the launching ones.
        setIntent(intent)
        setLoading()
    }

    /**
     * Reloads the game list. The device dialogs call it after a device changes.
     */
    fun setLoading() {
        showProgress(true)
        YetiClient.getGameList(DeviceIdWhitelist.instance.deviceIds, object : MessageListener {
            override fun handleMessage(result: JSONObject) {
                LogUtils.d(TAG, "YetiClient.getGameList result : $result")
                hideProgress()
                val data = Gson().fromJson(result.toString(), GateCardData::class.java)
                // Only the first gate view is used. When data.isNotEmpty is false, the list is
                // empty and the status view shows.
                val groups: List<CardViewGroupData> = if (data.isNotEmpty) data.gateCardViewDataList[0].cardViewGroupDataList else emptyList()
                showGames(data.status, groups)
                // Runs after the views are rebuilt, against every card in every group.
                openRequestedGame(groups.flatMap { it.cardViewDataList })
            }

            override fun handleEvent(error: ErrorData2) {
                LogUtils.e(TAG, "YetiClient.getGameList error : $error")
                hideProgress()
                // portAdapter is null until a portrait layout has been shown, so nothing happens
                // in landscape.
                portAdapter?.stopRefreshing()
                CommonErrorDialog.Companion.showYetiErrorDialog(this@GateActivity, ErrorCodes.gameNotify(), error)
            }
        })
    }

    /**
     * The games of the first gate view, or the device status when it has none.
     */
    private fun showGames(status: Int, groups: List<CardViewGroupData>) {
        // The status view shows only when there are no groups. Its status is updated either way.
        view_gate_status.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
        view_gate_status.updateStatus(status)
        if (isPortrait()) showPortrait(groups) else showLandscape(groups)
    }

    private fun showLandscape(groups: List<CardViewGroupData>) {
        scroll_gate_cards.visibility = View.VISIBLE
        // Old cards are released before they are removed, so none stay alive after a reload.
        landCards.forEach { it.release() }
        landCards.clear()
        layout_gate_cards.removeAllViews()
        // position counts across all groups. Groups of 2 and 3 cards give positions 0 to 4.
        groups.flatMap { it.cardViewDataList }.forEachIndexed { position, item ->
            GameCardLandView(this, item, position).also {
                landCards.add(it)
                layout_gate_cards.addView(it)
            }
        }
    }

    /**
     * The same games only get their accounts updated; other games get a new adapter.
     */
    private fun showPortrait(groups: List<CardViewGroupData>) {
        rv_gate_games.visibility = View.VISIBLE
        val groupCodes = groups.map { it.groupCode }
        // List equality depends on order. Codes [A, B] followed by [B, A] build a new adapter.
        if (portAdapter != null && groupCodes == portGroupCodes) {
            portAdapter?.updateItems(groups)
        } else {
            // Item width is the screen width less 32 dp. The height and top margin are half of it,
            // so a 1080 px screen where 32 dp is 96 px gives 984 by 492.
            val width = resources.displayMetrics.widthPixels - Utils.dp2px(this, 32)
            portAdapter = GateGamePortAdapter(this, groups).apply {
                setItemSize(width, width / 2)
                setTopMargin(width / 2)
                refreshCallback = { setLoading() }
            }
            portGroupCodes = groupCodes
            rv_gate_games.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv_gate_games.adapter = portAdapter
        }
        // Runs in both branches, so a pull refresh ends however the list was applied.
        portAdapter?.stopRefreshing()
    }

    /**
     * The game that the extras play_app_id and game_client_id name opens once, when the list has
     * it playable, as a push opens it while the app runs.
     */
    private fun openRequestedGame(cards: List<CardViewData>) {
        // Without play_app_id nothing is opened. game_client_id may be null and then matches only
        // cards whose gameClientId is null.
        val playAppId = intent.getStringExtra("play_app_id") ?: return
        val gameClientId = intent.getStringExtra("game_client_id")
        // Removed before matching, so the request is tried once even when no card matches.
        intent.removeExtra("play_app_id")
        cards.firstOrNull { it.playAppId == playAppId && it.gameClientId == gameClientId && it.status == CardViewData.Status.PLAY_AVAILABLE }?.let {
            // The card goes to the stream as a Serializable extra with request code 1001.
            startActivityForResult(Intent(this, StreamingActivity::class.java).putExtra("card_view_data", it as Serializable), 1001)
        }
    }
}
