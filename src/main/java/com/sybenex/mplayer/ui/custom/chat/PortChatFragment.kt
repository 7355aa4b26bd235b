/*
 * Portrait chat panel that shows a channel's messages in a RecyclerView backed by
 * PortMessageAdapter. onViewCreated has to run first: it reads the channel, the user's own name
 * and the initial chats from the arguments, and setChats and addChats do nothing while channel is
 * still null. Every chat list is filtered to the channel's chatTypes before it reaches the
 * adapter. addChats then either follows the newest message or shows the btn_has_new button.
 * Scrolls run on a Handler 100 ms after the request, and toggleAutoScroll keeps a pinned position
 * in savedScrollPosition, where -1 means none.
 */
package com.sybenex.mplayer.ui.custom.chat

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.ChannelItemData
import com.sybenex.mplayer.model.ChatItemData
import com.sybenex.mplayer.ui.activity.StreamingActivity

/**
 * 세로 모드 채팅 컴포넌트
 */
class PortChatFragment(
    private val c: Context,
    private val nameClickCallback: (String) -> Unit
) : Fragment() {

    // 채널 정보
    private var channel: ChannelItemData? = null
    // 내 이름
    private var myName: String? = null
    // 채팅 어댑터
    val adapter: PortMessageAdapter = PortMessageAdapter(c, nameClickCallback)
    // RecyclerView 의 레이아웃 매니져
    private val layoutManager = LinearLayoutManager(context)
    // 자동 스크롤이 꺼질 때 스크롤 위치 저장용
    private var savedScrollPosition = -1

    /**
     * 스크롤 위치를 변경하는 함수
     * @param position 이동 위치 (-1 이면 마지막)
     */
    private fun scrollToPosition(position: Int) {
        // Runs 100 ms later on the current thread's Handler, after the caller has finished its
        // adapter updates. A negative position means the last row, so with 20 rows it scrolls to
        // index 19. The view lookup is null-safe, so nothing happens if the view is gone by then.
        Handler().postDelayed({
            view?.findViewById<RecyclerView>(R.id.rv_chat_port_message)?.scrollToPosition(if (position < 0) adapter.itemCount - 1 else position)
        }, 100)
    }

    /**
     * 채팅 전체 설정
     * @param chats 채팅 리스트
     */
    fun setChats(chats: List<ChatItemData>) {
        // Replaces the whole list with only the chats whose type the channel allows, then jumps to
        // the bottom.
        channel?.let { channelItem ->
            val filterChats = chats.filter { chat -> channelItem.chatTypes.contains(chat.chatType) }
            adapter.setItems(filterChats)
            scrollToBottom()
        }
    }

    /**
     * 자동 스크롤 여부 변경하는 함수
     * @param isAutoScroll 자동 스크롤 여부
     */
    fun toggleAutoScroll(isAutoScroll: Boolean) {
        // With no saved position, a true call pins the list: if the last visible row is 12, it
        // saves 12 and scrolls there.
        if (isAutoScroll && savedScrollPosition < 0) {
            savedScrollPosition = requireView().findViewById<RecyclerView>(R.id.rv_chat_port_message).run {
                (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }

            scrollToPosition(savedScrollPosition)

        } else {

            // A false call, or a second true call while 12 is saved, jumps to the bottom only if a
            // position was pinned. Either way it resets savedScrollPosition to -1.
            if (savedScrollPosition >= 0) {
                scrollToBottom()
            }

            savedScrollPosition = -1
        }
    }

    /**
     * 채팅 바닥으로 스크롤하는 함수
     */
    fun scrollToBottom() {
        scrollToPosition(-1)
    }

    /**
     * 채팅 아이템 추가하는 함수
     * @param chats 채팅 리스트
     */
    fun addChats(chats: List<ChatItemData>) {
        // Whether to follow new messages is decided before appending: with 20 rows it is true only
        // if row 19 is the last visible one.
        channel?.let { channelItem ->
            // 마지막 채팅이 내가 보고있던 아이템과 같으면 맨 아래로 스크롤하기
            var isScrollToBottom = adapter.itemCount - 1 == layoutManager.findLastVisibleItemPosition()

            // Sending a message yourself always scrolls down. The check runs on the unfiltered
            // list, so it counts even a chat that the channel filter removes.
            chats.forEach {
                if (it.chatUser.name == myName) isScrollToBottom = true
            }

            val filterChats = chats.filter { chat -> channelItem.chatTypes.contains(chat.chatType) }
            adapter.appendItems(filterChats)

            // requireView needs the fragment's view to exist, so this path must not run before
            // onCreateView or after onDestroyView.
            val btnHasNew = requireView().findViewById<FrameLayout>(R.id.btn_has_new)
            if (isScrollToBottom) {
                btnHasNew.visibility = View.GONE
                scrollToBottom()
            } else {
                btnHasNew.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 채팅 아이템 지우는 함수
     */
    fun clearAdapter() {
        adapter.clearItems()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat_port, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold the keys "channel", "my_name" and "chat". The chat list is
        // filtered the same way as in setChats.
        channel = arguments?.getSerializable("channel") as ChannelItemData
        myName = arguments?.getString("my_name")
        channel?.let { channelItem ->
            val chats = arguments?.getSerializable("chat") as List<ChatItemData>
            val filterChats = chats.filter { chat -> channelItem.chatTypes.contains(chat.chatType) }
            val recyclerView = view.findViewById<RecyclerView>(R.id.rv_chat_port_message)
            // The layout manager is set before the adapter, and it is the same one that addChats
            // and the scroll listener query for the last visible row.
            recyclerView.layoutManager = layoutManager
            adapter.setItems(filterChats)
            recyclerView.adapter = adapter
            // 채팅 영역 터치했을 때 채팅 텍스트 입력 영역 편집 끝내기
            recyclerView.setOnTouchListener(object : View.OnTouchListener {

                // A press counts as a tap when its down and up events come less than 90 ms apart.
                val tapThreshold = 90
                var lastTouchTime: Long = 0

                override fun onTouch(view: View, ev: MotionEvent): Boolean {
                    // Only single-pointer events are checked, so multi-touch gestures never hide
                    // the keyboard.
                    if (ev.pointerCount == 1) {
                        when (ev.action) {
                            MotionEvent.ACTION_DOWN -> {
                                lastTouchTime = System.currentTimeMillis()
                            }
                            MotionEvent.ACTION_UP -> {
                                // Pressing down at t and lifting at t+50 ms hides the keyboard if
                                // it is showing; lifting at t+150 ms does not.
                                if (System.currentTimeMillis() - lastTouchTime < tapThreshold) {
                                    if (StreamingActivity.isKeyboardShowing) {
                                        Utils.hideKeyboard(activity)
                                    }
                                }
                                lastTouchTime = 0
                            }
                            else -> return false
                        }
                    }
                    // Always returns false so the RecyclerView still scrolls and its rows still
                    // receive clicks.
                    return false
                }
            })

            // 사용자가 채팅 내렸을 때 New 버튼 숨기기
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Hides the new-message button once the user scrolls far enough that the last
                    // row is visible.
                    if (adapter.itemCount - 1 == layoutManager.findLastVisibleItemPosition()) {
                        requireView().findViewById<FrameLayout>(R.id.btn_has_new).visibility = View.GONE
                    }
                }
            })

            // New 버튼 클릭했을 때 채팅 맨 아래로 이동하기
            requireView().findViewById<FrameLayout>(R.id.btn_has_new).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Smoothly scrolls to the last row and hides the button right away, without
                    // waiting for the scroll listener.
                    requireView().findViewById<RecyclerView>(R.id.rv_chat_port_message).smoothScrollToPosition(adapter.itemCount - 1)
                    requireView().findViewById<FrameLayout>(R.id.btn_has_new).visibility = View.GONE
                }

            })
        }
    }

}
