/*
 * Shows game messages grouped by date in a list. addItems appends messages, then recomputes
 * per-message isRecent and isOld flags for each date, and onBindViewHolder reads those flags. The
 * newest message of a date shows the date header, and the oldest shows the end line instead of the
 * normal line. Taps are forwarded to OnItemActionListener. Tapping a message calls
 * onDeleteMessage, and the delete-all text on the first row calls onDeleteAll. The adapter itself
 * never removes anything.
 */
package com.sybenex.mplayer.ui.gate

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.GameMessageData

class GameMessageAdapter(private val context: Context, private val gameMessageListener: OnItemActionListener) : RecyclerView.Adapter<GameMessageAdapter.GameMessageViewHolder>() {
    private val TAG = GameMessageAdapter::class.java.simpleName
    private var messages: MutableList<GameMessageData>? = ArrayList()
    fun clear() {
        // Swaps in a new empty list rather than emptying the old one. Flags already set on the
        // dropped messages stay as they were.
        messages = ArrayList()
        notifyDataSetChanged()
    }

    // Flags the newest and the oldest message of each date.
    private fun markRecentAndOld() {
        // Messages are bucketed by their date string. Each bucket is handled on its own, so
        // HashMap iteration order does not matter.
        val sortMessages = HashMap<String, MutableList<GameMessageData>>()
        if (messages != null) {
            for (message in messages!!) {
                // Flags are reset on every message first, so a message that was newest before a
                // later one arrived for its date loses its header.
                message.isOld = false
                message.isRecent = false
                if (!sortMessages.containsKey(message.date)) {
                    sortMessages[message.date] = ArrayList()
                }
                sortMessages[message.date]?.add(message)
            }
        }
        for (key in sortMessages.keys) {
            val dataList = sortMessages[key]
            var recentIndex = 0
            var oldIndex = 0
            var max: Long = Long.MIN_VALUE
            var min = Long.MAX_VALUE
            // Example: a date with timestamps [5, 9, 2] gives recentIndex 1 and oldIndex 2. The
            // comparisons are strict, so on equal timestamps the first one in the list wins.
            for (i in dataList!!.indices) {
                if (dataList[i].timestamp > max) {
                    max = dataList[i].timestamp
                    recentIndex = i
                }
                if (dataList[i].timestamp < min) {
                    min = dataList[i].timestamp
                    oldIndex = i
                }
            }
            // Each bucket holds at least one message. A date with a single message gets both
            // flags, so it shows both the header and the end line.
            dataList[recentIndex].isRecent = true
            dataList[oldIndex].isOld = true
        }
    }

    override fun onBindViewHolder(holder: GameMessageViewHolder, position: Int) {
        if (messages != null) {
            val data = messages!![position]
            if (data.isChecked) {
                holder.contentLayout.setBackgroundColor(context.resources.getColor(R.color.dialog_game_message_read))
            } else {
                holder.contentLayout.setBackgroundColor(context.resources.getColor(R.color.dialog_game_message_unread))
            }
            // Holders are recycled, so both listeners are reassigned on every bind.
            holder.contentLayout.setOnClickListener(View.OnClickListener { gameMessageListener.onDeleteMessage(data) })
            // Rows other than the first get a null listener, which removes one left over from an
            // earlier bind at position 0.
            holder.deleteAllText.setOnClickListener(if (position == 0) View.OnClickListener { gameMessageListener.onDeleteAll() } else null)
            holder.deleteAllText.visibility = if (position == 0) View.VISIBLE else View.GONE
            holder.headerLayout.visibility = if (data.isRecent) View.VISIBLE else View.GONE
            // The oldest message of a date swaps the normal divider for the end line.
            holder.normalLine.visibility = if (data.isOld) View.GONE else View.VISIBLE
            holder.endLine.visibility = if (data.isOld) View.VISIBLE else View.GONE
            // Only the last row of the whole list hides the end background.
            if (position == messages!!.size - 1) {
                holder.endBackground.visibility = View.GONE
            } else {
                holder.endBackground.visibility = View.VISIBLE
            }
            holder.dateText.text = String.format("%s (%s)", data.date, data.dayOfWeek)
            // The message body is rendered as HTML markup, not as plain text.
            holder.contentText.text = Html.fromHtml(data.message)
            holder.nameText.text = data.title
            holder.timeText.text = data.time
        }
    }

    fun addItems(items: List<GameMessageData>) {
        if (messages != null) {
            messages!!.addAll(items)
        }
        // Flags are recomputed over the whole list because new items can change which existing
        // message is newest or oldest for its date.
        markRecentAndOld()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (messages != null) {
            messages!!.size
        } else 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): GameMessageViewHolder {
        val view: View = Utils.getViewInstance(viewGroup.context, R.layout.list_game_message_item)
        return GameMessageViewHolder(view)
    }

    interface OnItemActionListener {
        fun onDeleteAll()
        fun onDeleteMessage(data: GameMessageData)
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets values on
     * them.
     */
    class GameMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerLayout: View
        val contentLayout: View
        val normalLine: View
        val endLine: View
        val endBackground: View
        val dateText: TextView
        val contentText: TextView
        val timeText: TextView
        val nameText: TextView
        val deleteAllText: TextView

        init {
            headerLayout = itemView.findViewById(R.id.vg_game_message_header)
            contentLayout = itemView.findViewById(R.id.vg_game_message_content)
            normalLine = itemView.findViewById(R.id.line_game_message_normal)
            endLine = itemView.findViewById(R.id.line_game_message_end)
            endBackground = itemView.findViewById(R.id.view_game_message_end_bg)
            dateText = itemView.findViewById(R.id.txt_game_message_date)
            contentText = itemView.findViewById(R.id.txt_game_message_content)
            timeText = itemView.findViewById(R.id.txt_game_message_time)
            nameText = itemView.findViewById(R.id.txt_game_message_character)
            deleteAllText = itemView.findViewById(R.id.txt_game_message_delete_all)
        }
    }

}
