/*
 * Shows a chat panel: a main chat layout with an empty-state overlay above it, a channel spinner,
 * and an input row that turns typed text into ChatItemData for the onChatMessage callback. Chats
 * that come in are kept in a local list and passed to a pager adapter that holds one
 * PortChatFragment per channel. setupChannels must run first, because addChats, setChats,
 * clearChats and setKeyboardShown only reach the fragments once the pager holds a ChatPortAdapter.
 * setEmptyState(false) shows the overlay and clears both the list and every fragment.
 */
package com.sybenex.mplayer.ui.custom.chat

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.ByteLengthInputFilter
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.ChannelCategory
import com.sybenex.mplayer.model.ChannelItemData
import com.sybenex.mplayer.model.ChatItemData
import com.sybenex.mplayer.model.ChatType
import com.sybenex.mplayer.model.ChatUser
import kotlinx.android.synthetic.main.layout_chat_port.view.*
import kotlinx.android.synthetic.main.layout_chat_port_empty.view.*
import java.io.Serializable

class ChatPortView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Holds every chat received. The same list object is passed to ChatPortAdapter and put into
     * each fragment's arguments under "chat".
     */
    private val chats: MutableList<ChatItemData> = mutableListOf()
    /**
     * Gets each outgoing message built by sendMessage. When it is null the message is dropped, but
     * the input is still cleared.
     */
    var onChatMessage: ((ChatItemData) -> Unit)? = null

    init {
        // The empty layout is added second, so it is drawn above the chat layout until
        // setEmptyState hides it.
        addView(Utils.getViewInstance(context, R.layout.layout_chat_port))
        addView(Utils.getViewInstance(context, R.layout.layout_chat_port_empty))
    }

    /**
     * This runs after the first init block, so the synthetic view references resolve to the
     * children that were just inflated.
     */
    init {
        btn_chat_port_talk_type.setOnClickListener {
            spinner_chat_port_input.performClick()
        }

        val adapter = ArrayAdapter(context, R.layout.spinner_chat_channel, ChatChannelConfig.INSTANCE.channelNames)
        spinner_chat_port_input.adapter = adapter

        et_chat_port_tell_to.filters = arrayOf(ByteLengthInputFilter(12, "KSC5601"))
        // Sends when Enter is released. Returning false lets the EditText still handle the key
        // itself.
        et_chat_port_input.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendMessage()
                }
            }
            false
        }

        et_chat_port_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The send button is shown only while the input holds text.
                btn_chat_port_send.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        btn_chat_port_send.setOnClickListener {
            sendMessage()
            // Only the send button, not the Enter key, schedules this scroll of every fragment to
            // the bottom, 100 ms after sending.
            Handler().postDelayed({
                if (view_pager.adapter != null && view_pager.adapter is ChatPortAdapter) {
                    (view_pager.adapter as ChatPortAdapter).refreshFragments()
                }
            }, 100)
        }

        spinner_chat_port_input.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                txt_chat_port_talk_type.text = ChatChannelConfig.INSTANCE.channelNames[position]
                // Spinner index 3 is the tell channel, and sendMessage checks the same index. The
                // target field is shown only for it.
                layout_chat_port_tell_to.visibility = if (position == 3) View.VISIBLE else View.GONE

                // channelColors is indexed by the same position as channelNames. Color.parseColor
                // throws IllegalArgumentException if the string cannot be parsed.
                txt_chat_port_talk_type.setTextColor(Color.parseColor(ChatChannelConfig.INSTANCE.channelColors[position]))
                et_chat_port_input.setTextColor(Color.parseColor(ChatChannelConfig.INSTANCE.channelColors[position]))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // The spinner starts at index 5. Its selection listener then sets the label text and
        // colours to match.
        spinner_chat_port_input.setSelection(5)
    }

    /**
     * Classifies the input with ChatType.getChatType and builds the outgoing item. Empty input
     * returns at once and leaves the field as it is.
     */
    private fun sendMessage() {
        val message = et_chat_port_input.text.toString()
        if (message.isEmpty()) return

        when (val chatType = ChatType.Companion.getChatType(message)) {
            ChatType.TELL -> {
                // For input "Xbob hello", substring(1) gives "bob hello", so the target is "bob"
                // and messageToSend is message.substring(4), which is " hello" with its leading
                // space kept.
                val tellToName = message.substring(1).split(" ")[0]
                // The target is empty when a space follows the prefix character directly, or when
                // the input is only that character.
                if (tellToName.isEmpty()) {
                    Toast.makeText(context, "귓속말 대상을 입력해 주세요.", Toast.LENGTH_SHORT).show()
                    // Returning here skips the clear at the end, so the user's text stays in the
                    // field.
                    return
                }
                val messageToSend = message.substring(tellToName.length + 1)
                onChatMessage?.invoke(ChatItemData(0, ChatType.TELL, ChatUser(), "$tellToName $messageToSend"))
            }

            ChatType.NONE -> {
                // A message without a prefix on the tell channel takes its target from the
                // separate target field.
                if (spinner_chat_port_input.selectedItemPosition == 3) {
                    val tellTo = if (layout_chat_port_tell_to.visibility == View.VISIBLE) {
                        et_chat_port_tell_to.text.toString()
                    } else {
                        null
                    }
                    if (tellTo.isNullOrEmpty()) {
                        Toast.makeText(context, "귓속말 대상을 입력해 주세요.", Toast.LENGTH_SHORT).show()
                        return
                    }
                    onChatMessage?.invoke(ChatItemData(0, ChatType.TELL, ChatUser(), "$tellTo $message"))
                } else {
                    // Any other channel maps the spinner index to a ChannelCategory and then to a
                    // ChatType.
                    val chatType = ChannelCategory.Companion.getFromSpinnerIndex(spinner_chat_port_input.selectedItemPosition).toChatType()
                    onChatMessage?.invoke(ChatItemData(0, chatType, ChatUser(), message))
                }
            }

            else -> {
                // Every other prefixed type drops the first character before sending.
                onChatMessage?.invoke(ChatItemData(0, chatType, ChatUser(), message.substring(1)))
            }
        }

        // Reached only after one of the send branches above. Early returns keep the text.
        et_chat_port_input.setText("")
    }

    fun clearChats() {
        chats.clear()
        (view_pager.adapter as? ChatPortAdapter)?.clearFragments()
    }

    /**
     * Hides the overlay through setEmptyState(true) and builds a new adapter for the given
     * channels on each call.
     */
    fun setupChannels(myName: String,channels: List<ChannelItemData>) {
        this.setEmptyState(true)
        // Tapping a name switches to the tell channel and fills in the target. After 100 ms it
        // moves the cursor to the end, focuses the input and asks for the soft keyboard.
        val nameClick = { name: String ->
            spinner_chat_port_input.setSelection(3)
            et_chat_port_tell_to.setText(name)
            Handler().postDelayed({
                et_chat_port_input.setSelection(et_chat_port_input.text!!.length)
                et_chat_port_input.requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(et_chat_port_input, InputMethodManager.SHOW_IMPLICIT)
            }, 100)

            Unit
        }
        // This cast requires the view to sit directly in a FragmentActivity context. Otherwise it
        // throws ClassCastException.
        val adapter = ChatPortAdapter(context, (context as FragmentActivity).supportFragmentManager, myName, channels, chats, nameClick)
        view_pager.adapter = adapter
        // A limit equal to the channel count keeps every page's fragment alive next to the current
        // one.
        view_pager.offscreenPageLimit = channels.size
        tab_chat_port.setViewPager(view_pager)

        if (channels.isNotEmpty()) {
            view_pager.currentItem = 0
        }
        // Scrolls every fragment to the bottom once the pager is attached.
        adapter.refreshFragments()
    }

    /**
     * Appends the batch to the local list, then forwards only the new batch to each fragment.
     */
    fun addChats(chats: List<ChatItemData>) {
        this.chats.addAll(chats)
        (view_pager.adapter as? ChatPortAdapter)?.addChats(chats)
    }

    /**
     * Passing false also clears all chats and hides the keyboard, which requires the context to be
     * an Activity.
     */
    fun setEmptyState(hasChats: Boolean) {
        if (hasChats) {
            (layout_chat_port_empty as View).visibility = View.GONE
        } else {
            (layout_chat_port_empty as View).visibility = View.VISIBLE
            this.clearChats()
            Utils.hideKeyboard(context as Activity)
        }
    }

    /**
     * Passes its flag straight to toggleAutoScroll on every fragment.
     */
    fun setKeyboardShown(isEmpty: Boolean) {
        (view_pager.adapter as? ChatPortAdapter)?.setFragmentsEmpty(isEmpty)
    }

    /**
     * Replaces the local list with a new list and pushes that same list to every fragment.
     */
    fun setChats(chats: List<ChatItemData>) {
        this.chats.clear()
        this.chats.addAll(chats)
        (view_pager.adapter as? ChatPortAdapter)?.setChatsToFragments(chats)
    }

    /**
     * Creates all fragments up front, one per channel in list order, so the pager's positions
     * match the channels' indices.
     */
    private class ChatPortAdapter(context: Context,
                                  fm: FragmentManager,
                                  private val myName: String,
                                  private val channels: List<ChannelItemData>,
                                  private val chatItems: List<ChatItemData>,
                                  nameClickCallback: (String) -> Unit) : FragmentPagerAdapter(fm) {
        private val fragments = ArrayList<PortChatFragment>()

        init {
            channels.forEach { data ->
                val fragment = PortChatFragment(context, nameClickCallback)
                val bundle = Bundle()
                bundle.putSerializable("channel", data)
                bundle.putSerializable("my_name", myName)
                // mutableListOf returns an ArrayList, which is Serializable, so this cast succeeds
                // for the list given by ChatPortView.
                bundle.putSerializable("chat", chatItems as Serializable)
                fragment.arguments = bundle
                fragments.add(fragment)
            }
            notifyDataSetChanged()
        }

        /**
         * Returns the fragment built up front rather than creating a new one, so the broadcast
         * methods below reach the same instances.
         */
        override fun getItem(position: Int): Fragment = fragments[position]

        /**
         * Matches fragments.size, because init builds exactly one fragment per channel.
         */
        override fun getCount(): Int = channels.size

        fun clearFragments() {
            fragments.forEach {
                it.clearAdapter()
            }
        }

        fun setChatsToFragments(chats: List<ChatItemData>) {
            fragments.forEach {
                it.setChats(chats)
            }
        }

        fun setFragmentsEmpty(isEmpty: Boolean) {
            fragments.forEach {
                it.toggleAutoScroll(isEmpty)
            }
        }

        fun refreshFragments() {
            fragments.forEach {
                it.scrollToBottom()
            }
        }

        fun addChats(chats: List<ChatItemData>) {
            fragments.forEach {
                it.addChats(chats)
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val name = channels[position].name as CharSequence
            // A blank channel name is shown as the tab title "[]".
            if (name.isBlank().not()) {
                return channels[position].name
            } else {
                return "[]"
            }
        }
    }
}
