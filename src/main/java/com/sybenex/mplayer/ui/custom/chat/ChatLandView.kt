/*
 * A FrameLayout overlay for landscape chat. It inflates the chat layout, keeps every received chat
 * in `chats`, and lets LandMessageAdapter show only the chats whose chatType belongs to the
 * selected channel. When inputType is 2, typed text leaves as a ChatItemData through
 * onChatMessage. In other modes it leaves as raw text through OnTextInputListener. addChats has a
 * visible effect only after showWithChannels has set selectedChannel, and setKeyboardShown
 * switches the input background and restores the scroll position when the keyboard opens or
 * closes.
 */
package com.sybenex.mplayer.ui.custom.chat

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.text.InputFilter
import android.text.InputType
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.ByteLengthInputFilter
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.ChannelCategory
import com.sybenex.mplayer.model.ChannelItemData
import com.sybenex.mplayer.model.ChatItemData
import com.sybenex.mplayer.model.ChatType
import com.sybenex.mplayer.model.ChatUser

import kotlinx.android.synthetic.main.layout_chat_land.view.*

class ChatLandView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    // Set only by setKeyboardShown; the tap handler reads it to choose between closing the
    // keyboard and hiding the whole view.
    private var expanded: Boolean = false
    // Mirrors the talk-type spinner index; showKeyboard reads it to reopen the whisper target
    // field when it is 3.
    private var spinnerPosition: Int = 0
    // Input mode: 2 is the chat mode, 1 takes numeric input
    private var inputType = 0
    // Invoked with true from showKeyboard and with false from hide.
    var onChatShown: ((Boolean) -> Unit)? = null
    var onTextInput: OnTextInputListener? = null
    // The same instance is assigned to the RecyclerView in init, so findLastVisibleItemPosition
    // here reflects the message list.
    private val layoutManager = LinearLayoutManager(getContext())
    // Null until a channel is picked in showWithChannels; clear resets it, after which addChats
    // stores new chats without showing them.
    private var selectedChannel: ChannelItemData? = null
    private var myName: String? = null
    var onChatMessage: ((ChatItemData) -> Unit)? = null
    // Text of the input box before the latest edit, written by beforeTextChanged and by the delete
    // key handler, so a delete press on a box that was already empty can be told apart.
    private var currentInput = ""

    // Every chat received since the last clear, whatever its channel; the adapter shows a filtered
    // view of it.
    private var chats: MutableList<ChatItemData> = ArrayList()
    // Last visible item index saved when the keyboard opens, or -1 when nothing is saved.
    private var scrollPosition = -1

    private fun scrollChatList(position: Int) {
        // Posted 100 ms later so the list has laid out first; a negative position means the last
        // item, e.g. with 20 items -1 scrolls to 19.
        Handler().postDelayed({
            rv_chat_land_message.scrollToPosition(if (position < 0) adapter.itemCount - 1 else position)
        }, 100)
    }

    // Keyboard open shows v_bg_input with a 6dp bottom margin on the input row; keyboard closed
    // shows v_bg_non_input with 16dp.
    private fun setInputBackgraound(expanded: Boolean) {
        val inputLayoutParams = ll_chat_input_layout.layoutParams as RelativeLayout.LayoutParams

        if (expanded) {
            v_bg_input.visibility = View.VISIBLE
            v_bg_non_input.visibility = View.GONE
            inputLayoutParams.bottomMargin = Utils.dp2px(getContext(), 6)
        } else {
            v_bg_input.visibility = View.GONE
            v_bg_non_input.visibility = View.VISIBLE
            inputLayoutParams.bottomMargin = Utils.dp2px(getContext(), 16)
        }
    }

    // Empties both the stored list and the adapter and forgets the channel, so later addChats
    // calls only accumulate until showWithChannels runs again.
    fun clear() {
        chats.clear()
        adapter.clearItems()
        selectedChannel = null
    }

    // Makes the view visible, prepares the input box for the requested mode, forces the soft
    // keyboard open and reports onChatShown(true).
    fun showKeyboard(inputType: Int) {
        visibility = View.VISIBLE
        // Switching modes discards text typed for the other mode; reopening the same mode keeps
        // it.
        if (this.inputType != inputType) {
            et_chat_land_input.setText("")
        }
        this.inputType = inputType

        et_chat_land_input.inputType = if (inputType != 1) {
            InputType.TYPE_CLASS_TEXT
        } else {
            InputType.TYPE_CLASS_NUMBER
        }

        // The send button appears only when there is text; the TextWatcher in init keeps this in
        // step afterwards.
        btn_chat_land_send.visibility = if (et_chat_land_input.text.toString().isNotEmpty()) View.VISIBLE else View.GONE

        if (inputType == 2) {
            layout_chat_list.visibility = View.VISIBLE
            layout_chat_land_type.visibility = View.VISIBLE
            btn_chat_land_channel.visibility = View.VISIBLE
            et_chat_land_input.setHint(R.string.streaming_chat_input_hint)

            // Restores the whisper target field if the talk-type spinner was left on entry 3.
            if (spinnerPosition == 3) {
                layout_chat_land_tell_to.visibility = View.VISIBLE
            }
        } else {
            layout_chat_land_tell_to.visibility = View.GONE
            layout_chat_list.visibility = View.GONE
            layout_chat_land_type.visibility = View.GONE
            btn_chat_land_channel.visibility = View.GONE
            et_chat_land_input.hint = ""
        }

        // Casts context to Activity, so the view must be created with an Activity context or this
        // throws ClassCastException.
        val imm: InputMethodManager = (context as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        et_chat_land_input.requestFocus()
        onChatShown?.invoke(true)
    }

    // Builds the channel spinner and selects the first channel. Each selection replaces the
    // adapter items with the chats whose chatType is in that channel's chatTypes. channels must be
    // non-empty and every name non-null, because channels[0] and name!! are used.
    fun showWithChannels(myName: String, channels: List<ChannelItemData>) {
        setShown(true)
        this.myName = myName

        // Blank names are displayed as "[]", e.g. a name of "  " shows as "[]".
        val channelNames = channels.map { if (it.name!!.trim().isEmpty()) "[]" else it.name!! }
        // The button forwards clicks to the spinner so that its drop-down opens.
        btn_chat_land_channel.setOnClickListener { spinner_chat_land_channel.performClick() }

        val adapter = ArrayAdapter(context, R.layout.spinner_chat_channel, channelNames)
        spinner_chat_land_channel.adapter = adapter

        spinner_chat_land_channel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedChannel = channels[position]
                this@ChatLandView.adapter.setItems(chats.filter { channels[position].chatTypes.contains(it.chatType) })
                scrollToBottom()
                txt_chat_land_channel.text = if (channels[position].name!!.trim().isEmpty()) "[]" else channels[position].name!!
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // The filter and scroll are also applied directly below, so the list is filled even if the
        // listener does not fire for position 0.
        spinner_chat_land_channel.setSelection(0)
        this.adapter.setItems(chats.filter { channels[0].chatTypes.contains(it.chatType) })
        scrollToBottom()
    }

    private fun scrollToBottom() {
        scrollChatList(-1)
    }

    // Assigned in init before any public method can be called.
    private lateinit var adapter: LandMessageAdapter
    // Always appends to the full list, but updates the display only when a channel is selected.
    fun addChats(chats: List<ChatItemData>) {
        this.chats.addAll(chats)
        if (selectedChannel != null) {
            // Evaluated before appending, so it tells whether the user was on the last item. A
            // message from myName also forces the scroll. E.g. with 10 items and last visible 9
            // the list scrolls; with last visible 5 btn_has_new is shown instead.
            val scrolledToBottom = adapter.itemCount - 1 == layoutManager.findLastVisibleItemPosition() ||
                    chats.any { it.chatUser.name == this.myName }
            // Only chats of the selected channel's types reach the adapter; the rest stay in chats
            // and appear when their channel is chosen.
            adapter.appendItems(chats.filter { this.selectedChannel!!.chatTypes.contains(it.chatType) })

            if (scrolledToBottom) {
                btn_has_new.visibility = View.GONE
                scrollToBottom()
            } else {
                btn_has_new.visibility = View.VISIBLE
            }
        }
    }

    // Passing true does nothing here; false clears the chats and hides the keyboard but leaves the
    // view's visibility unchanged.
    fun setShown(shown: Boolean) {
        if (!shown) {
            clear()
            Utils.hideKeyboard(context as Activity)
        }
    }

    fun isChatVisible() = visibility == View.VISIBLE

    // Without a character there is nothing to chat with: the chats go and the keyboard closes.
    fun setEmptyState(hasChats: Boolean) {
        if (!hasChats) setShown(false)
    }

    // On an open with nothing saved, it remembers the last visible item and scrolls back to it
    // once the list shrinks. Any other call, including a second open report while a position is
    // saved, scrolls to the bottom if a position was saved and then clears it.
    fun setKeyboardShown(expanded: Boolean) {
        this.expanded = expanded
        setInputBackgraound(expanded)

        if (expanded && scrollPosition < 0) {
            scrollPosition = (rv_chat_land_message.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            scrollChatList(scrollPosition)
        } else {
            if (scrollPosition >= 0) {
                scrollToBottom()
            }
            scrollPosition = -1
        }
    }

    // Reports onChatShown(false) first, then hides the view and the keyboard; unlike
    // setShown(false) it keeps the chats.
    fun hide() {
        onChatShown?.invoke(false)
        visibility = View.GONE
        val imm = (context as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(et_chat_land_input.windowToken, 0)
    }

    // Turns the text into a ChatItemData for onChatMessage. The box is cleared on every path that
    // does not return early.
    private fun sendInput() {
        val content = et_chat_land_input.text.toString()
        if (content.isEmpty()) {
            return
        }
        // The type is derived from the text itself. For every type other than NONE, the first
        // character is treated as a marker and dropped; for NONE the talk-type spinner decides the
        // type.
        val type = ChatType.Companion.getChatType(content)
        when(type) {
            ChatType.NONE -> {
                // Spinner entries other than 3 map to a chat type through
                // ChannelCategory.getFromSpinnerIndex; entry 3 is the whisper, whose target comes
                // from the tell-to field.
                if (spinner_chat_land_input.selectedItemPosition != 3) {
                    onChatMessage?.invoke(ChatItemData(0, ChannelCategory.Companion.getFromSpinnerIndex(spinner_chat_land_input.selectedItemPosition).toChatType(), ChatUser(), content))
                } else {
                    // A hidden target field counts as no target: name becomes null, the toast is
                    // shown, and nothing is sent.
                    val name = if (layout_chat_land_tell_to.visibility == View.VISIBLE) et_chat_land_tell_to.text.toString() else null
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(context, "귓속말 대상을 입력해 주세요.", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Whisper content is sent as "target message", the same shape the TELL branch
                    // builds.
                    onChatMessage?.invoke(ChatItemData(0, ChatType.TELL, ChatUser(), "$name $content"))
                }
            }
            ChatType.TELL -> {
                // The target is the text after the first character up to the first space. With
                // "Xbob hi", sender is "bob" and message is content from index 4, " hi". A marker
                // followed directly by a space gives an empty sender and the toast.
                val sender = content.substring(1).split(" ")[0]
                if (TextUtils.isEmpty(sender)) {
                    Toast.makeText(context, "귓속말 대상을 입력해 주세요.", Toast.LENGTH_SHORT).show()
                    return
                }
                val message = content.substring(sender.length + 1)
                onChatMessage?.invoke(ChatItemData(0, ChatType.TELL, ChatUser(), "$sender $message"))
            }
            else -> {
                // Other types send the text minus its first character.
                onChatMessage?.invoke(ChatItemData(0, type, ChatUser(), content.substring(1)))
            }
        }

        // Clearing fires the TextWatcher, which hides the send button again.
        et_chat_land_input.setText("")
    }

    // Used by the non-chat input modes. onDelete fires when delete is pressed on an empty box,
    // onSubmit comes from the send button, and onReturn comes from the enter key.
    interface OnTextInputListener {
        fun onDelete()
        fun onSubmit(message: String)
        fun onReturn(message: String)
    }

    init {
        // The layout must be added before the synthetic view properties below are used, since they
        // look up children of this view.
        addView(Utils.getViewInstance(context, R.layout.layout_chat_land))

        btn_chat_land_talk_type.setOnClickListener {
            spinner_chat_land_input.performClick()
        }

        val talkTypeAdapter = ArrayAdapter(context, R.layout.spinner_chat_channel, ChatChannelConfig.INSTANCE.channelNames)
        spinner_chat_land_input.adapter = talkTypeAdapter

        et_chat_land_tell_to.filters = arrayOf<InputFilter>(ByteLengthInputFilter(12, "KSC5601"))

        // Only key releases are acted on; key presses always fall through with false.
        et_chat_land_input.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DEL -> {
                        // currentInput holds the text before the last edit. Typing "a" and
                        // pressing delete stores "a", so no notification is sent and currentInput
                        // becomes "". A second delete then notifies the listener.
                        if (currentInput.isEmpty()) {
                            onTextInput?.onDelete()
                        }
                        currentInput = et_chat_land_input.text.toString()
                    }
                    KeyEvent.KEYCODE_ENTER -> {
                        // Non-chat modes return the text when it has any non-blank character,
                        // otherwise an empty string, and clear the box in both cases.
                        if (inputType != 2) {
                            if (et_chat_land_input.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                                onTextInput?.onReturn(et_chat_land_input.text.toString())
                            } else {
                                onTextInput?.onReturn("")
                            }
                            et_chat_land_input.setText("")
                        } else {
                            sendInput()
                        }

                        // Consumes the enter release so the EditText does not handle it as well.
                        return@setOnKeyListener true

                    }
                    else -> {

                    }
                }
            }
            return@setOnKeyListener false
        }

        et_chat_land_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Snapshot taken before each edit, used by the delete key logic.
                currentInput = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btn_chat_land_send.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

        })

        btn_chat_land_send.setOnClickListener {
            // Same split as the enter key, but blank input in non-chat modes shows a toast instead
            // of submitting.
            if (inputType != 2) {
                if (et_chat_land_input.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    onTextInput?.onSubmit(et_chat_land_input.text.toString())
                } else {
                    Toast.makeText(context, context.getString(R.string.device_manage_alias_input_empty), Toast.LENGTH_SHORT).show()
                }
                et_chat_land_input.setText("")
            } else {
                sendInput()
            }
        }

        // Index 3 is the whisper entry and shows the tell-to field; the label text and color come
        // from the ChatChannelConfig arrays at the same index.
        spinner_chat_land_input.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                txt_chat_land_talk_type.text = ChatChannelConfig.INSTANCE.channelNames[position]
                spinnerPosition = position
                if (position != 3) {
                    layout_chat_land_tell_to.visibility = View.GONE
                } else {
                    layout_chat_land_tell_to.visibility = View.VISIBLE
                }
                txt_chat_land_talk_type.setTextColor(Color.parseColor(ChatChannelConfig.INSTANCE.channelColors[position]))
                txt_chat_land_talk_type.setTextColor(Color.parseColor(ChatChannelConfig.INSTANCE.channelColors[position]))

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Starts on entry 5; the listener above sets spinnerPosition and the label for it.
        spinner_chat_land_input.setSelection(5)

        rv_chat_land_message.layoutManager = layoutManager

        // The callback receives a name from the adapter, switches the talk type to entry 3 and
        // fills in the target. After 100 ms it moves the cursor to the end of the input and shows
        // the keyboard.
        adapter = LandMessageAdapter(context) { tellTo ->
            spinner_chat_land_input.setSelection(3)
            et_chat_land_tell_to.setText(tellTo)

            Handler().postDelayed({
                et_chat_land_input.setSelection(et_chat_land_input.text!!.length)
                et_chat_land_input.requestFocus()

                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(et_chat_land_input, 1)
            }, 100)

        }

        rv_chat_land_message.adapter = adapter
        rv_chat_land_message.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Hides the new-message button as soon as the last item comes into view.
                if (adapter.itemCount - 1 == layoutManager.findLastVisibleItemPosition()) {
                    btn_has_new.visibility = View.GONE
                }
            }
        })

        btn_has_new.setOnClickListener {
            rv_chat_land_message.smoothScrollToPosition(adapter.itemCount - 1)
            btn_has_new.visibility = View.GONE
        }

        // A short single-finger tap hides the keyboard when expanded, otherwise hides the view
        val swipeControl = object : View.OnTouchListener {
            private var downTime: Long = 0
            // Only a release within 100 ms of the press counts as a tap; longer presses do
            // nothing.
            private val tapTimeout = 100

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                var result = false
                // Multi-touch is ignored, and result stays false for every event, so this listener
                // never consumes a touch.
                when (event.pointerCount) {
                    1 -> when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downTime = System.currentTimeMillis()
                        }
                        MotionEvent.ACTION_UP -> {
                            if (System.currentTimeMillis() - downTime < tapTimeout) {
                                if (expanded) {
                                    Utils.hideKeyboard(context as Activity)
                                } else {
                                    hide()
                                }
                            }
                            downTime = 0L
                        }
                    }
                    else -> result = false
                }

                return result
            }
        }

        // view_cancel is the area whose taps close the keyboard or the view.
        view_cancel.setOnTouchListener(swipeControl)
    }

    // Replaces the full list and shows all of it without the channel filter, then scrolls to the
    // last item.
    fun setChats(chats: List<ChatItemData>) {
        this.chats.clear()
        this.chats.addAll(chats)
        adapter.setItems(chats)
        scrollToBottom()
    }
}
