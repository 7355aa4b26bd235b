/*
 * Exercises ChatLandView on a plain activity: chats filtered by the selected channel, empty input
 * refused, and a whisper started by tapping a sender's name. Work the view posts to the main
 * looper is run by idle, which advances Robolectric's paused clock by 200 ms. Each assertion on
 * the list or the tell-to field follows such a call. The list is measured and laid out by hand so
 * that its first row has a view holder whose spans can be clicked.
 */
package com.sybenex.mplayer.ui.custom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
public class ChatLandViewTest {

    /**
     * Runs main-looper tasks due within the next 200 ms; list and spinner changes are checked only
     * after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    // The PC's chats show by channel; an empty input sends nothing; a tap on a sender's name
    // starts a whisper to them, which is what the next message becomes.
    @Test
    public void showsChannelChatsAndSendsMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatLandView view = new ChatLandView(activity, null);
        activity.setContentView(view);
        List<ChatItemData> sent = new ArrayList<>();
        view.setOnChatMessage(chat -> {
            sent.add(chat);
            return Unit.INSTANCE;
        });
        view.showKeyboard(2);
        // Channel 0 takes SAY and PARTY, channel 1 only PARTY, so with bob's SAY chat and amy's
        // PARTY chat the first shows two rows and the second one.
        view.showWithChannels("me", Arrays.asList(
                new ChannelItemData(0, "all", Arrays.asList(ChatType.SAY, ChatType.PARTY)),
                new ChannelItemData(1, "party", Arrays.asList(ChatType.PARTY))));
        view.addChats(Arrays.asList(
                new ChatItemData(0, ChatType.SAY, new ChatUser("bob", 5), "hi"),
                new ChatItemData(1, ChatType.PARTY, new ChatUser("amy", 50), "yo")));
        idle();
        RecyclerView list = view.findViewById(R.id.rv_chat_land_message);
        assertEquals(2, list.getAdapter().getItemCount());
        ((Spinner) view.findViewById(R.id.spinner_chat_land_channel)).setSelection(1);
        // After picking channel 1, only amy's PARTY chat remains.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // With nothing typed, the listener is not called.
        view.findViewById(R.id.btn_chat_land_send).performClick();
        assertTrue(sent.isEmpty());
        EditText input = view.findViewById(R.id.et_chat_land_input);
        input.setText("hello");
        view.findViewById(R.id.btn_chat_land_send).performClick();
        // Even with the PARTY-only channel selected, the typed message goes out as SAY.
        assertEquals(ChatType.SAY, sent.get(0).getChatType());
        assertEquals("hello", sent.get(0).getMessage());

        ((Spinner) view.findViewById(R.id.spinner_chat_land_channel)).setSelection(0);
        idle();
        // Measuring and laying out at 1000 by 1000 binds the rows, so a view holder exists for
        // position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Position 0 is bob's chat, and clicking the first clickable span in its text is the tap
        // on his name.
        TextView first = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_chat_land_message);
        ((Spanned) first.getText()).getSpans(0, first.length(), ClickableSpan.class)[0].onClick(first);
        idle();
        assertEquals("bob", ((EditText) view.findViewById(R.id.et_chat_land_tell_to)).getText().toString());
        input.setText("psst");
        view.findViewById(R.id.btn_chat_land_send).performClick();
        assertEquals(ChatType.TELL, sent.get(1).getChatType());
        // The whisper goes out as TELL with the target name put before the text and one space
        // between them.
        assertEquals("bob psst", sent.get(1).getMessage());
    }
}
