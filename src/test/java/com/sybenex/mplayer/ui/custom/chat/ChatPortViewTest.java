/*
 * Exercises ChatPortView on a FragmentActivity, which its ViewPager of PortChatFragment pages
 * needs. Channels are set up and the looper idled before chats are added, so the pages exist to
 * receive them. Each page's adapter then holds only the chats whose type its channel lists.
 * Sending is checked twice: empty input must not call the listener, and a typed message must carry
 * the chosen talk type.
 */
package com.sybenex.mplayer.ui.custom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.model.ChannelItemData;
import com.sybenex.mplayer.model.ChatItemData;
import com.sybenex.mplayer.model.ChatType;
import com.sybenex.mplayer.model.ChatUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatPortViewTest {

    // One page per channel shows that channel's chats; an empty input sends nothing, a typed
    // one goes out with the chosen talk type.
    @Test
    public void showsChannelPagesAndSendsMessages() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatPortView view = new ChatPortView(activity, null);
        activity.setContentView(view);
        List<ChatItemData> sent = new ArrayList<>();
        view.setOnChatMessage(chat -> {
            sent.add(chat);
            return Unit.INSTANCE;
        });
        view.setupChannels("me", Arrays.asList(
                new ChannelItemData(0, "all", Arrays.asList(ChatType.SAY, ChatType.PARTY)),
                new ChannelItemData(1, "party", Arrays.asList(ChatType.PARTY))));
        // Runs the work posted by setupChannels for 200 ms of looper time, so the pages exist
        // before chats arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.addChats(Arrays.asList(
                new ChatItemData(0, ChatType.SAY, new ChatUser("bob", 5), "hi"),
                new ChatItemData(1, ChatType.PARTY, new ChatUser("amy", 50), "yo")));
        ViewPager pager = view.findViewById(R.id.view_pager);
        // getItem on the pager's FragmentPagerAdapter gives each page's fragment: page 0 is all,
        // page 1 is party.
        PortChatFragment all = (PortChatFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        PortChatFragment party = (PortChatFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // all takes SAY and PARTY, so both chats; party takes only amy's PARTY chat.
        assertEquals(2, all.getAdapter().getItemCount());
        assertEquals(1, party.getAdapter().getItemCount());

        // With nothing typed, the listener is not called.
        view.findViewById(R.id.btn_chat_port_send).performClick();
        assertTrue(sent.isEmpty());
        ((EditText) view.findViewById(R.id.et_chat_port_input)).setText("#hello");
        view.findViewById(R.id.btn_chat_port_send).performClick();
        assertEquals(ChatType.PARTY, sent.get(0).getChatType());
        assertEquals("hello", sent.get(0).getMessage());
    }
}
