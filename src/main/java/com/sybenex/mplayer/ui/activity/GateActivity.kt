package com.sybenex.mplayer.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.DeviceIdWhitelist
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.model.CardViewGroupData
import com.sybenex.mplayer.model.GateCardData
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog
import com.sybenex.yetisdk.ErrorData2
import com.sybenex.yetisdk.MessageListener
import com.sybenex.yetisdk.YetiClient
import kotlinx.android.synthetic.main.activity_gate.*
import org.json.JSONObject

/**
 * ## GateActivity
 *
 * The lobby: the user's PCs and their games from YetiClient.getGameList, or the device status
 * when there is no game to show. LoginActivity and PushClickIntentService open it and pass on the
 * extras play_app_id and game_client_id and the intent's action.
 */
class GateActivity : SessionBaseActivity() {
    companion object {
        private val TAG = GateActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate)
        registerCustomLogger()
        applyPreferences()
        view_gate_status.onRefresh = { setLoading() }
        // The gateway's news of the user's PCs and games (a PC paired, a game started) reloads
        // the list.
        YetiClient.setEventListener(object : YetiClient.YetiEventListener {
            override fun onError(error: ErrorData2) {}
            override fun onLauncherStatusChanged(isOnline: Boolean) = setLoading()
            override fun onGameUpdate(resultCode: Int, playAppId: String, state: Int, progress: Int) {}
            override fun onSignalingCommand(command: String) = setLoading()
        })
        setLoading()
    }

    override fun onDestroy() {
        YetiClient.setEventListener(null)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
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
                showGames(Gson().fromJson(result.toString(), GateCardData::class.java))
            }

            override fun handleEvent(error: ErrorData2) {
                LogUtils.e(TAG, "YetiClient.getGameList error : $error")
                hideProgress()
                CommonErrorDialog.Companion.showYetiErrorDialog(this@GateActivity, ErrorCodes.CODE_306, error)
            }
        })
    }

    /**
     * The games of the first gate view, or the device status when it has none.
     */
    private fun showGames(data: GateCardData) {
        val groups: List<CardViewGroupData> = if (data.isNotEmpty) data.gateCardViewDataList[0].cardViewGroupDataList else emptyList()
        view_gate_status.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
        view_gate_status.updateStatus(data.status)
    }
}
