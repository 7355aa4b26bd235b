/*
 * Drives a RecyclerView of game account cards, choosing per CardViewData either a start card or a
 * playing card. On bind, playing cards fill in the server and character labels, open the info and
 * message dialogs, launch StreamingActivity with the item, and register a local "game_push"
 * receiver that toggles the new-message marker. Start cards call YetiClient.startGame, then reset
 * the button or show an error dialog. The receivers map is shared by binding and
 * onDetachedFromRecyclerView, so a detach can unregister every receiver still held.
 */
package com.sybenex.mplayer.ui.gate

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.sybenex.android.mop.NcLogger
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.GameCodeHelper
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.AccountData
import com.sybenex.mplayer.model.CardViewData
import com.sybenex.mplayer.ui.activity.StreamingActivity
import com.sybenex.mplayer.ui.custom.GameStartButtonPort
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog
import com.sybenex.mplayer.ui.dialog.GameMessageDialog
import com.sybenex.mplayer.ui.dialog.GateGamePortAccountInfoDialog
import com.sybenex.yetisdk.ErrorData2
import com.sybenex.yetisdk.MessageListener
import com.sybenex.yetisdk.YetiClient
import me.grantland.widget.AutofitTextView
import org.json.JSONObject
import java.io.Serializable

class GateGamePortAccountAdapter(private val context: Context, items: List<CardViewData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced through setItems, which redraws every row rather than diffing.
     */
    private var items: List<CardViewData> = items
    /**
     * Keyed by adapter position, so a rebind of the same position replaces its receiver instead of
     * stacking a second one.
     */
    private val receivers = HashMap<Int, BroadcastReceiver>()
    /**
     * Shared by all playing cards: one accepted tap locks launches from every card for 2000 ms.
     */
    private var clickEnabled = true

    companion object {
        private val TAG = GateGamePortAccountAdapter::class.java.simpleName
    }

    fun setItems(items : List<CardViewData>) {
        this.items = items
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    // 2: start view, 1: playing view
    override fun getItemViewType(position: Int): Int =
            if (TextUtils.isEmpty(items[position].roomId) && items[position].status == 0) 2 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        LogUtils.d(TAG, "Position: $position, Item: $item")

        if (holder is PlayingViewHolder) {
            // -1 is MATCH_PARENT for the width; the height is 100 dp converted to pixels.
            holder.container.layoutParams = RecyclerView.LayoutParams(-1, Utils.dp2px(context, 100))
            // With no server name the region label is hidden and the server label comes from
            // serverType: 0 shows the test-server string and 1 the game's server-name resource.
            if (TextUtils.isEmpty(item.serverName)) {
                holder.regionName.visibility = View.GONE
                when (item.serverType) {
                    0 -> holder.serverName.setText(R.string.word_server_test)
                    1 -> holder.serverName.setText(GameCodeHelper.INSTANCE.getServerNameRes(item.gameCode))
                }
            } else {
                holder.regionName.visibility = View.VISIBLE
                holder.regionName.text = item.publisherDisplayName
                holder.serverName.text = item.serverName
            }

            // Without a character name the card falls back to the provider icon plus the account
            // display name.
            if (TextUtils.isEmpty(item.characterName)) {
                holder.accountNameImage.visibility = View.VISIBLE
                holder.accountNameImage.setImageResource(getProviderIcon(item))
                holder.characterName.setText(getDisplayName(item))
            } else {
                holder.accountNameImage.visibility = View.GONE
                holder.characterName.text = item.characterName
            }

            holder.infoButton.setOnClickListener {
                // The info dialog is only opened for cards that have a character; otherwise a
                // toast is shown.
                if (TextUtils.isEmpty(item.characterName)) {
                    Toast.makeText(context, R.string.card_info_empty, Toast.LENGTH_SHORT).show()
                } else
                    GateGamePortAccountInfoDialog(context, item).show()
            }

            holder.container.setOnClickListener {
                // startActivityForResult exists only on Activity, so taps from a non-Activity
                // context do nothing.
                if (context is Activity) {
                    if (clickEnabled) {
                        clickEnabled = false
                        // The Handler is tied to the click thread's looper and re-enables clicks
                        // after 2 seconds.
                        Handler().postDelayed({
                            clickEnabled = true
                        }, 2000)
                        // The game code and user group are stored before the launch so they are in
                        // place when StreamingActivity starts.
                        GameCodeHelper.INSTANCE.saveLastGameCode(item.gameCode)
                        NcLogger.setUserGroup(GameCodeHelper.INSTANCE.getActiveGameFlags(), null)
                        val intent = Intent(context, StreamingActivity::class.java)
                        // The whole item travels as a Serializable under "card_view_data", and the
                        // result returns with request code 1001.
                        intent.putExtra("card_view_data", item as Serializable)
                        context.startActivityForResult(intent, 1001)
                    }
                }
            }

            holder.messageButton.setOnClickListener {
                GameMessageDialog(context, item.playAppId, item.gameClientId).show()
            }

            // The marker starts hidden on every bind; only a matching push received afterwards
            // shows it again.
            holder.messageNewView.visibility = View.GONE
            // Every bind registers a receiver for "game_push" and unregisters the one it replaces;
            // the map keeps only the latest one per adapter position.
            val handler = PushReceiver(position, item, holder)
            // put returns the receiver previously held for this position, which is unregistered
            // before the new one is registered.
            receivers.put(position, handler)?.let { LocalBroadcastManager.getInstance(context).unregisterReceiver(it) }
            LocalBroadcastManager.getInstance(context).registerReceiver(handler, IntentFilter("game_push"))
        }
        // Start View
        else if (holder is StartViewHolder) {
            holder.container.layoutParams = RecyclerView.LayoutParams(-1, Utils.dp2px(context, 100))
            holder.accountName.text = getDisplayName(item)
            holder.accountImage.setImageResource(getProviderIcon(item))

            when (item.serverType) {
                0 -> holder.serverName.text = context.resources.getString(R.string.word_server_test)
                1 -> holder.serverName.setText(GameCodeHelper.INSTANCE.getServerNameRes(item.gameCode))
            }
            // Running out of time on the start button has no effect here.
            holder.startButton.onTimeOver = {}
            holder.startButton.onClickStart = {
                YetiClient.startGame(item.playAppId, object: MessageListener {
                    override fun handleEvent(error: ErrorData2) {}
                    override fun handleMessage(result: JSONObject) {
                        LogUtils.d(TAG, "YetiClient.startGame result : $result")
                        val resultCode = result.optInt("ResultCode")
                        // Result codes 0 and 102 only reset the button; any other code shows the
                        // card error dialog, whose callback resets the button when the dialog is
                        // done.
                        if(resultCode == 0 || resultCode == 102) {
                            holder.startButton.reset()
                        } else {
                            CommonErrorDialog.Companion.showCardErrorDialog(context, resultCode, {
                                holder.startButton.reset()
                            })
                        }
                    }
                })
            }
        }
    }

    /**
     * Type 1 builds the playing card; 2, or any other value, builds the start card.
     */
    // A rebound game row gets a new adapter; the one it replaces lets its receivers go.
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Every held receiver is unregistered before the map is cleared, so a later bind starts
        // from an empty map.
        receivers.values.forEach { LocalBroadcastManager.getInstance(context).unregisterReceiver(it) }
        receivers.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                1 -> PlayingViewHolder(Utils.getViewInstance(parent.context, R.layout.layout_gate_game_account_playing))
                else -> StartViewHolder(Utils.getViewInstance(parent.context, R.layout.layout_gate_game_account_start))
            }

    /**
     * google, facebook and apple use clientUserName. np uses the masked login name, prefixed with
     * the game provider when one is found; for example, provider X gives "[X] " followed by the
     * masked name. A null or other providerCode gives an empty string.
     */
    private fun getDisplayName(data: CardViewData): String = data.providerCode?.let {
        when (it) {
            "google", "facebook", "apple" -> data.clientUserName
            "np" -> {
                val gameProvider = AccountData.getPlayncGameProvider(context, data.clientLoginName)
                if (gameProvider == null || gameProvider.isEmpty()) {
                    AccountData.getMaskedPlayncName(data.clientLoginName)
                } else {
                    "[" + gameProvider + "] " + AccountData.getMaskedPlayncName(data.clientLoginName)
                }
            }
            else -> ""
        }
    } ?: ""

    /**
     * Returns a drawable id for the four known providers and 0 for a null or unknown providerCode.
     */
    private fun getProviderIcon(data: CardViewData): Int = data.providerCode?.let {
        when (it) {
            "google"        -> R.drawable.icon_google
            "facebook"      -> R.drawable.icon_fb
            "apple"         -> R.drawable.icon_apple
            "np"            -> R.drawable.icon_nc
            else -> 0
        }
    } ?: 0

    class PlayingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(R.id.container)
        val accountNameImage: ImageView = itemView.findViewById(R.id.img_gate_account_account_name)
        val characterName: AutofitTextView = itemView.findViewById(R.id.txt_gate_account_character_name)
        val regionName: TextView = itemView.findViewById(R.id.txt_gate_account_region_name)
        val serverName: TextView = itemView.findViewById(R.id.txt_gate_account_server_name)
        val messageNewView: View = itemView.findViewById(R.id.view_gate_account_message_new)
        val messageButton: View = itemView.findViewById(R.id.btn_gate_account_message)
        val infoButton: View = itemView.findViewById(R.id.btn_gate_account_info)
        private val playButton: View = itemView.findViewById(R.id.btn_gate_account_play)
    }

    class StartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(R.id.container)
        val accountName: AutofitTextView = itemView.findViewById(R.id.txt_gate_account_account_name)
        val accountImage: ImageView = itemView.findViewById(R.id.img_gate_account_account_name)
        val serverName: TextView = itemView.findViewById(R.id.txt_gate_account_server_name)
        val startButton: GameStartButtonPort = itemView.findViewById(R.id.btn_gate_account_start)
    }

    /**
     * Captures the position, item and holder from bind time, so it must check later whether the
     * holder still shows that position.
     */
    private class PushReceiver(private val index: Int, private val item: CardViewData, private val holder: RecyclerView.ViewHolder) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.d(TAG, "[receiverPush onReceive($index)] intent: ${intent.extras}\n, item: ${item.toString()}")
            // A missing badge_count reads as -1 and a missing new_message reads as false.
            val badgeCount = intent.getIntExtra("badge_count", -1)
            val newMessage = intent.getBooleanExtra("new_message", false)
            val gameClientId = intent.getStringExtra("game_client_id") ?: ""
            val playAppId = intent.getStringExtra("play_app_id") ?: ""
            // Only pushes whose game client id and play app id both match this card are handled;
            // missing ids compare as empty strings.
            if (gameClientId == item.gameClientId && playAppId == item.playAppId) {
                if (badgeCount > 0 || newMessage) {
                    // An explicit count replaces the stored one; for example, badge_count 3 sets
                    // 3. With no count but new_message true, a stored 2 becomes 3.
                    item.badgeCount = if (badgeCount <= 0) item.badgeCount + 1 else badgeCount
                    // The view is touched only if the holder still sits at the bound position,
                    // because a recycled holder may now show another item.
                    if (holder.adapterPosition == index) (holder as PlayingViewHolder).messageNewView.visibility = View.VISIBLE
                } else {
                    // A count of zero or below with no new message hides the marker but leaves
                    // item.badgeCount unchanged.
                    if (holder.adapterPosition == index) (holder as PlayingViewHolder).messageNewView.visibility = View.GONE
                }
            }
        }
    }
}
