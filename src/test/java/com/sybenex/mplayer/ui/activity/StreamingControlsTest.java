/*
 * Drives the controls laid over the video of a running streaming session in landscape, reusing
 * another test class's setup and teardown for the activity and for the room that records what the
 * PC receives. Each test touches or clicks real views found by id or by their text. It then either
 * waits until the room's received list holds the expected JSON command or checks view state
 * directly. The controller lookup waits for layout first, since keys have no size or position
 * before it. Tests that restart or reopen the activity reassign session.activity, so that later
 * lookups reach the new instance.
 */
package com.sybenex.mplayer.ui.activity;

import static com.sybenex.mplayer.ui.activity.StreamingActivityTest.touch;
import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.DeviceIdWhitelist;
import com.sybenex.mplayer.model.CardViewData;
import com.sybenex.mplayer.model.GateCardData;
import com.sybenex.mplayer.ui.custom.ClickEffectView;
import com.sybenex.mplayer.ui.custom.StreamingMenuView;
import com.sybenex.mplayer.ui.custom.chat.ChatLandView;
import com.sybenex.mplayer.ui.custom.controller.YetiController;
import com.sybenex.yetisdk.YetiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The controls over the video of a running session, against the stand-in PC of StreamingActivityTest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StreamingControlsTest {
    /**
     * Owns the activity, its controller and the room; this class only forwards setUp and tearDown
     * to it, so every test here starts from the session that object builds.
     */
    private final StreamingActivityTest session = new StreamingActivityTest();

    @Before
    public void setUp() throws Exception {
        session.setUp();
    }

    @After
    public void tearDown() {
        session.tearDown();
    }

    @Test
    public void theControllerShowsTheGamesPresetAndItsKeysReachThePc() {
        // findViewsWithText matches a case-insensitive substring, so exactly one match for ESC and
        // one for Enter also means no second key carries those labels.
        YetiController controller = controller();
        assertEquals(1, key(controller, "ESC").size());
        assertEquals(1, key(controller, "Enter").size());
        // The text view is only the label; its parent is the touchable key, so touches go there,
        // and a down then an up at (5,5) is one press.
        View space = (View) key(controller, "Space").get(0).getParent();
        touch(space, MotionEvent.ACTION_DOWN, 5, 5);
        touch(space, MotionEvent.ACTION_UP, 5, 5);
        // The command reaches the room asynchronously, so this polls rather than asserting at
        // once.
        waitUntil(() -> session.room.getReceived().contains("{\"command\":\"keyInput\",\"key\":\"spacebar\"}"));
    }

    @Test
    public void theMenuTurnsTheControllerOffAndOn() {
        YetiController controller = controller();
        StreamingMenuView menu = session.activity.findViewById(R.id.menu);
        // The touches go to the first child of the action_fab group, not to the group itself.
        View fab = ((ViewGroup) session.activity.findViewById(R.id.action_fab)).getChildAt(0);
        // Two rounds: the first click on the controller item must leave the controller GONE, the
        // second VISIBLE again, and each round reopens the menu before clicking.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            touch(fab, MotionEvent.ACTION_DOWN, 5, 5);
            touch(fab, MotionEvent.ACTION_UP, 5, 5);
            assertTrue(menu.isShowing());
            menu.findViewById(R.id.btn_menu_controller).performClick();
            assertEquals(visibility, controller.getVisibility());
        }
    }

    // The same game in another room on the PC starts from the menu's list.
    @Test
    public void anotherRoomStartsFromTheMenu() throws Exception {
        // The game is started on the third whitelisted device id, and the room id of the current
        // card is captured before the menu switches rooms.
        GateActivityTest.call(l -> YetiClient.startGame(DeviceIdWhitelist.instance.getDeviceIds().get(2), l));
        String first = StreamingActivity.Companion.getLastCardData().getRoomId();
        View fab = ((ViewGroup) session.activity.findViewById(R.id.action_fab)).getChildAt(0);
        touch(fab, MotionEvent.ACTION_DOWN, 5, 5);
        touch(fab, MotionEvent.ACTION_UP, 5, 5);
        StreamingMenuView menu = session.activity.findViewById(R.id.menu);
        // The playable-game entry exists only once the menu's list has loaded, hence the wait
        // before clicking it.
        waitUntil(() -> menu.findViewById(R.id.view_playable_game) != null);
        menu.findViewById(R.id.view_playable_game).performClick();
        String roomId = StreamingActivity.Companion.getLastCardData().getRoomId();
        assertNotEquals(first, roomId);
        // Passes once the gateway holds the new room and that room has an answer set.
        waitUntil(() -> TestApp.gateway.room(roomId) != null && TestApp.gateway.room(roomId).getAnswer() != null);
    }

    // A lin session, unlike the others, turns the screen with the device while auto-rotate is on.
    @Test
    public void aLinSessionTurnsWithTheDevice() throws Exception {
        // Index 0 of the whitelist is the device used for the lin session.
        String lin = DeviceIdWhitelist.instance.getDeviceIds().get(0);
        GateActivityTest.call(l -> YetiClient.startGame(lin, l));
        // The game list is read back through Gson to pick the first card of the group whose code
        // is lin; it becomes the extra of a fresh StreamingActivity.
        GateCardData games = new Gson().fromJson(GateActivityTest.call(l -> YetiClient.getGameList(null, l)).toString(), GateCardData.class);
        CardViewData card = games.getGateCardViewDataList().get(0).getCardViewGroupDataList().stream()
                .filter(group -> group.getGroupCode().equals("lin")).findFirst().get().getCardViewDataList().get(0);
        // Both sensors and the auto-rotate setting are in place before the new activity is built,
        // so it starts with them available.
        ShadowSensorManager sensors = shadowOf((SensorManager) session.activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        Settings.System.putInt(session.activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // Leaves the first session, then reassigns session.controller and session.activity so
        // tearDown and later lookups use the lin activity.
        session.activity.onBackPressed();
        session.controller = Robolectric.buildActivity(StreamingActivity.class,
                new Intent(session.activity, StreamingActivity.class).putExtra("card_view_data", card)).setup();
        session.activity = session.controller.get();

        // Starting from sensor landscape means the assertion can pass only if the activity changed
        // the request itself.
        session.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Magnetometer first, then accelerometer; the accelerometer reading puts all of gravity,
        // -9.81, on the x axis.
        for (Sensor sensor : new Sensor[]{magnetometer, accelerometer}) {
            float[] values = sensor == magnetometer ? new float[]{0f, 30f, -40f} : new float[]{-9.81f, 0f, 0f};
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, session.activity.getRequestedOrientation());
    }

    @Test
    public void aKeyPickedOnThePcKeyboardBecomesAControllerKeyThatReachesThePc() {
        // A press held on Space turns on edit mode; the up is sent only after isEditMode is true,
        // so it ends the long press instead of sending a key.
        YetiController controller = controller();
        View space = (View) key(controller, "Space").get(0).getParent();
        touch(space, MotionEvent.ACTION_DOWN, 5, 5);
        waitUntil(controller::isEditMode);
        touch(space, MotionEvent.ACTION_UP, 5, 5);
        // Opens the key picker, then climbs from the F1 label to its layout_key_card ancestor, the
        // view that takes the click.
        key(controller, "Add key").get(0).performClick();
        View f1 = key(controller, "F1").get(0);
        while (f1.getId() != R.id.layout_key_card) f1 = (View) f1.getParent();
        f1.performClick();
        // Because text search matches substrings, Add key also matches Add; the filter keeps the
        // view whose text is exactly Add.
        key(controller, "Add").stream().filter(v -> ((TextView) v).getText().toString().equals("Add")).findFirst().get().performClick();
        // Leaving edit mode makes keys send input again, so the press on the new F1 key must
        // arrive as a keyInput for f1.
        key(controller, session.activity.getString(R.string.controller_edit_done)).get(0).performClick();

        View added = (View) key(controller, "F1").get(0).getParent();
        touch(added, MotionEvent.ACTION_DOWN, 5, 5);
        touch(added, MotionEvent.ACTION_UP, 5, 5);
        waitUntil(() -> session.room.getReceived().contains("{\"command\":\"keyInput\",\"key\":\"f1\"}"));
    }

    @Test
    public void aMovedKeyStaysMovedForTheUserAndGameAfterARestart() {
        YetiController controller = controller();
        View space = (View) key(controller, "Space").get(0).getParent();
        // The x before the drag is the reference for the final check.
        float x = space.getX();
        touch(space, MotionEvent.ACTION_DOWN, 5, 5);
        waitUntil(controller::isEditMode);
        touch(space, MotionEvent.ACTION_UP, 5, 5);
        // In edit mode a down at x 55 then a move to x 5 inside the key drags it 50 left; with a
        // start of 300 the key must end between 249.5 and 250.5.
        touch(space, MotionEvent.ACTION_DOWN, 55, 5);
        touch(space, MotionEvent.ACTION_MOVE, 5, 5);
        touch(space, MotionEvent.ACTION_UP, 5, 5);
        key(controller, session.activity.getString(R.string.controller_edit_done)).get(0).performClick();

        // recreate builds a new activity, and the fresh controller() lookup shows the position was
        // restored rather than kept in the old views.
        session.controller.recreate();
        session.activity = session.controller.get();
        View moved = (View) key(controller(), "Space").get(0).getParent();
        assertEquals(x - 50, moved.getX(), 0.5f);
    }

    @Test
    public void aTapOnTheVideoShowsTheClickEffectAndClicksOnThePc() {
        ViewGroup video = session.activity.findViewById(R.id.video_container);
        View view = session.activity.findViewById(R.id.yeti_view);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        // The click effect is checked as the last child of the video container.
        waitUntil(() -> video.getChildAt(video.getChildCount() - 1) instanceof ClickEffectView);
        waitUntil(() -> session.room.getReceived().size() >= 2);
        List<String> clicks = session.room.getReceived();
        // The second-to-last message carries actionMode 1 and the last carries actionMode 3, in
        // that order.
        assertTrue(clicks.get(clicks.size() - 2).contains("\"actionMode\":1,"));
        assertTrue(clicks.get(clicks.size() - 1).contains("\"actionMode\":3,"));
    }

    @Test
    public void theChatsSendButtonSendsTextToThePcAndShowsItsAnswerButNoBlank() {
        // Pressing Enter on the controller is what opens the chat here.
        View enter = (View) key(controller(), "Enter").get(0).getParent();
        touch(enter, MotionEvent.ACTION_DOWN, 5, 5);
        touch(enter, MotionEvent.ACTION_UP, 5, 5);
        ChatLandView chat = session.activity.findViewById(R.id.chat_land);
        waitUntil(() -> chat.getVisibility() == View.VISIBLE);
        EditText input = chat.findViewById(R.id.et_chat_land_input);
        // A blank of two spaces is sent first and must reach neither the PC nor the list; only hi
        // does, so the list holds one item.
        input.setText("  ");
        chat.findViewById(R.id.btn_chat_land_send).performClick();
        input.setText("hi");
        chat.findViewById(R.id.btn_chat_land_send).performClick();
        RecyclerView list = chat.findViewById(R.id.rv_chat_land_message);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The whole received list is compared, so the Enter keyInput must be the only other
        // message and must come first.
        assertEquals(Arrays.asList("{\"command\":\"keyInput\",\"key\":\"enter\"}",
                "{\"command\":\"textInput\",\"type\":1,\"text\":\"hi\"}"), session.room.getReceived());
        chat.hide();
    }

    /**
     * Width above zero means the controller has been laid out, so its keys can be found and
     * touched at real positions.
     */
    private YetiController controller() {
        YetiController controller = session.activity.findViewById(R.id.yeticontroller);
        waitUntil(() -> controller.getWidth() > 0);
        return controller;
    }

    /**
     * Collects every view under controller whose text contains name, ignoring case; the list is
     * empty when nothing matches, and a following get(0) then throws.
     */
    private static ArrayList<View> key(View controller, String name) {
        ArrayList<View> found = new ArrayList<>();
        controller.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
