/*
 * Checks that each item of StreamingMenuView calls the callback set for it, and whether the menu
 * is still showing after the click. Every item but the controller toggle closes the menu, so the
 * menu is shown again before each click. The recorded names are compared as one ordered list at
 * the end.
 */
package com.sybenex.mplayer.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.model.CardViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamingMenuViewTest {
    /**
     * Callback names in calling order; the final assertion compares the whole sequence.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a Kotlin no-argument function that appends name and returns Unit, which a Kotlin
     * function type requires when called from Java.
     */
    private Function0<Unit> call(String name) {
        return () -> {
            calls.add(name);
            return Unit.INSTANCE;
        };
    }

    // Each item of the menu calls its callback and closes the menu; the controller item toggles
    // and leaves it open; the small menu offers play mode.
    @Test
    public void itemsCallTheirCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StreamingMenuView menu = new StreamingMenuView(activity);
        activity.setContentView(menu);
        menu.setChatModeCallback(call("chat"));
        menu.setPlayModeCallback(call("play"));
        menu.setAlarmCallback(call("alarm"));
        menu.setSettingsCallback(call("settings"));
        menu.setKeyboardCallback(call("keyboard"));
        menu.setExitCallback(call("exit"));
        menu.setControllerOnOffCallback(on -> {
            calls.add("controller " + on);
            return Unit.INSTANCE;
        });
        // A card parsed from JSON with only a game code and a room id is enough to show the menu.
        CardViewData lin = new Gson().fromJson("{\"GameCode\":\"lin\",\"RoomId\":\"r1\"}", CardViewData.class);

        menu.show(lin, false, false);
        menu.findViewById(R.id.btn_menu_controller).performClick();
        assertTrue(menu.isShowing());
        // Each of these items closes the menu, so it is shown again before every click.
        for (int id : new int[]{R.id.layout_menu_chatmode, R.id.btn_menu_alarm, R.id.btn_menu_settings, R.id.btn_menu_keyboard, R.id.btn_menu_exit}) {
            menu.show(lin, false, false);
            menu.findViewById(id).performClick();
            assertFalse(menu.isShowing());
        }
        // Only this show passes true as its second argument, and only after it is the play-mode
        // item clicked.
        menu.show(lin, true, false);
        menu.findViewById(R.id.btn_menu_playmode).performClick();
        assertEquals(Arrays.asList("controller true", "chat", "alarm", "settings", "keyboard", "exit", "play"), calls);
    }
}
