/*
 * Shows portrait chat messages in a RecyclerView, one TextView row per ChatItemData. Callers
 * change the private items list only through setItems, clearItems and appendItems, and each of
 * these notifies the adapter, which then rebinds rows through onBindViewHolder. Binding sets the
 * message text and the chat type's color. For user chat types it also turns the sender's name into
 * a link that vibrates briefly and hands the name to nameClickCallback. It does the same as
 * LandMessageAdapter except for its row layout and view id.
 */
package com.sybenex.mplayer.ui.custom.chat

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.ChatItemData
import com.sybenex.mplayer.model.ChatType
import com.sybenex.mplayer.text.link.TextLink
import com.sybenex.mplayer.text.link.TextLinkBuilder

class LandMessageAdapter
/**
 * @param context 어댑터를 사용하는 Context
 * @param nameClickCallback 이름 클릭 콜백
 */
(private val context: Context, private val nameClickCallback: (String) -> Unit) : RecyclerView.Adapter<LandMessageAdapter.LandMessageViewHolder>() {
    private val tag = LandMessageAdapter::class.java.simpleName

    private val items = mutableListOf<ChatItemData>()

    private fun vibrate() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                if (vibrator.hasAmplitudeControl()) VibrationEffect.createWaveform(longArrayOf(30), intArrayOf(100), -1)
                else VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        } else {
            vibrator.vibrate(10)
        }
    }

    /**
     * ViewHolder 초기화
     * @param parent ViewGroup to which new View is attached to
     * @param viewType The view type of the new View
     * @return viewHolder A new ViewHolder that holds a View of the given view type.
     */
    fun inflateItemView(parent: ViewGroup, viewType: Int): LandMessageViewHolder {
        val view = Utils.getViewInstance(parent.context, R.layout.list_chat_land_message)
        return LandMessageViewHolder(view)
    }

    class LandMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageText: TextView

        init {
            messageText = itemView.findViewById<View>(R.id.txt_chat_land_message) as TextView
        }
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setItems(chats: List<ChatItemData>) {
        items.clear()
        items.addAll(chats)
        notifyDataSetChanged()
    }

    fun appendItems(chats: List<ChatItemData>) {
        chats.forEach { chatItem ->
            items.add(chatItem)
            notifyItemInserted(items.lastIndex)
        }
    }

    override fun onBindViewHolder(holder: LandMessageViewHolder, position: Int) {
        val chatItem = items[position]
        val combinedText = chatItem.getCombinedText(context)
        holder.messageText.text = combinedText
        holder.messageText.setTextColor(chatItem.chatType.color)
        // 시스템 메세지 같은 타입 받았을 때 닉네임 클릭되지 않게 처리
        when (chatItem.chatType) {
            ChatType.NONE,
            ChatType.INFO_MESSAGE,
            ChatType.SYSTEM_MESSAGE,
            ChatType.CHAT_ANNOUNCEMENT,
            ChatType.CENTER_ANNOUNCEMENT,
            ChatType.ALL_ANNOUNCEMENT -> {
                // do nothing
            }
            else -> {
                fun showNameClick(name: String) {
                    val onClick: (String) -> Unit = {
                        vibrate()
                        nameClickCallback(name)
                    }
                    val span = TextLink(name)
                        .textColor(chatItem.chatType.color)
                        .underlined(false)
                        .onClick(onClick)
                    TextLinkBuilder.of(holder.messageText)
                        .add(span)
                        .build()
                }
                showNameClick(chatItem.chatUser.name)
            }
        }
    }

    override fun getItemCount() = items.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LandMessageViewHolder {
        return inflateItemView(parent, viewType)
    }

}
