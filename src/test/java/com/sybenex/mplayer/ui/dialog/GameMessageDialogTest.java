/*
 * Tests a game's message inbox against pushes added through the gateway. Twelve pushes go to game
 * A1/C1 and one to B1/C2, and a local receiver for "game_push" records broadcasts before the inbox
 * for A1/C1 opens. The test then checks the ten-item first page, the broadcasts and the app-wide
 * badge, loads the rest by scrolling, and deletes everything from the first item's delete-all
 * control.
 */
package com.sybenex.mplayer.ui.dialog;

import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.shown;
import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.ui.activity.GateActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game's message inbox, opened from its card in the lobby, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class GameMessageDialogTest {
    @After
    public void tearDown() {
        DialogTestSupport.signOut();
    }

    @Test
    public void theInboxPagesByTenCountsTheUnreadAndDeletesAll() throws Exception {
        DialogTestSupport.configure();
        Activity lobby = Robolectric.buildActivity(GateActivity.class, DialogTestSupport.signIn()).setup().get();
        String user = PreferenceUtil.getAccountData().getUserId();
        // Twelve messages with pages of ten leave two for a second page.
        for (int i = 1; i <= 12; i++) {
            TestApp.gateway.addPush(user, "A1", "C1", 1, "Kent", "message " + i);
        }
        // A message for another game never appears in this inbox but still counts toward the
        // app-wide unread badge.
        TestApp.gateway.addPush(user, "B1", "C2", 1, "Other", "another game");
        List<Intent> broadcasts = new ArrayList<>();
        // Registered before the inbox opens so that neither of the two broadcasts is missed.
        LocalBroadcastManager.getInstance(lobby).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("game_push"));

        GameMessageDialog inbox = new GameMessageDialog(lobby, "A1", "C1");
        inbox.show();
        RecyclerView list = inbox.findViewById(R.id.rv_game_message);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Of the two broadcasts, the first carries new_message false and the second C1's
        // badge_count of 2, which is 12 pushes minus the 10 shown.
        waitUntil(() -> broadcasts.size() == 2);
        assertFalse(broadcasts.get(0).getBooleanExtra("new_message", true));
        assertEquals(2, broadcasts.get(1).getIntExtra("badge_count", -1));
        assertEquals("C1", broadcasts.get(1).getStringExtra("game_client_id"));
        // 3 is C1's 2 unread plus the 1 for C2.
        assertEquals(3, PreferenceUtil.getBadgeCount());  // the icon: every game's unread

        // Scrolling far past the end makes the list load the next page, bringing the total to 12.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        // Delete-all sits in the first item, so the list is scrolled back and its holder must be
        // bound before the click.
        list.scrollToPosition(0);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_game_message_delete_all).performClick();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();
        // After the confirmation, the empty-state view becomes visible and the adapter holds no
        // items.
        waitUntil(() -> inbox.findViewById(R.id.tv_game_message_no_items).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
