package com.sybenex.mplayer.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * ## GateActivity
 *
 * The lobby: the user's PCs and their games. LoginActivity and PushClickIntentService open it and
 * pass on the extras play_app_id and game_client_id and the intent's action.
 */
class GateActivity : AppCompatActivity() {
    companion object {
        private val TAG = GateActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLoading()
    }

    /**
     * Reloads the game list. The device dialogs call it after a device changes.
     */
    fun setLoading() {
    }
}
