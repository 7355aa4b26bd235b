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

/**
 * 세로 모드 채팅 메세지 어댑터
 */
class PortMessageAdapter
/**
 * @param context 어댑터를 사용하는 Context
 * @param nameClickCallback 이름 클릭 콜백
 */
(private val context: Context, private val nameClickCallback: (String) -> Unit) : RecyclerView.Adapter<PortMessageAdapter.PortMessageViewHolder>() {
    private val tag = PortMessageAdapter::class.java.simpleName

    // Holds the rows by adapter position and is read by getItemCount and onBindViewHolder; each
    // method that edits it also sends an adapter notification.
    private val items = mutableListOf<ChatItemData>()

    // Haptic feedback for a name tap. On API 26 and up it plays one 30 ms pulse at amplitude 100
    // when the motor supports amplitude control, or else a 10 ms one-shot at the default
    // amplitude. Older versions use a plain 10 ms vibration.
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
    fun inflateItemView(parent: ViewGroup, viewType: Int): PortMessageViewHolder {
        val view = Utils.getViewInstance(parent.context, R.layout.list_chat_port_message)
        return PortMessageViewHolder(view)
    }

    class PortMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageText: TextView

        init {
            messageText = itemView.findViewById<View>(R.id.txt_chat_port_message) as TextView
        }
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setItems(chats: List<ChatItemData>) {
        // Clears and refills the list, then redraws every row, so the old contents are dropped in
        // one step.
        items.clear()
        items.addAll(chats)
        notifyDataSetChanged()
    }

    fun appendItems(chats: List<ChatItemData>) {
        chats.forEach { chatItem ->
            items.add(chatItem)
            // Each chat is notified right after it is added, so lastIndex is its own position. For
            // example, 7 existing rows plus 2 chats send notifyItemInserted(7) and then
            // notifyItemInserted(8).
            notifyItemInserted(items.lastIndex)
        }
    }

    override fun onBindViewHolder(holder: PortMessageViewHolder, position: Int) {
        val chatItem = items[position]
        val combinedText = chatItem.getCombinedText(context)
        holder.messageText.text = combinedText
        // The color is reapplied on every bind because recycled rows still carry the last
        // message's color.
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
                    // The lambda's String parameter goes unused; the callback receives the name
                    // captured for this row.
                    val onClick: (String) -> Unit = {
                        vibrate()
                        nameClickCallback(name)
                    }
                    val span = TextLink(name)
                        .textColor(chatItem.chatType.color)
                        .underlined(false)
                        .onClick(onClick)
                    // Built on the TextView after its text is set above, so the link applies to
                    // this message's text and is rebuilt whenever the row is bound again.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortMessageViewHolder {
        return inflateItemView(parent, viewType)
    }

}
