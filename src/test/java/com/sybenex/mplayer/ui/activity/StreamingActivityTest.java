/*
 * Tests a StreamingActivity session against TestApp's StandInGateway. setUp points cligate at the
 * gateway's port, signs a new user into NcAuth and then into the gateway through YetiClient, and
 * uses the phone's security code to register a PC agent with three games. It then starts APP on
 * the PC and opens StreamingActivity over a plain lobby activity with APP's card from the game
 * list. Each test acts on the gateway's Room from the PC side, or on the activity's views, and
 * polls for the result. tearDown backs out of any session still running, destroys the activity and
 * waits for the YetiClient logout.
 */
package com.sybenex.mplayer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sybenex.mplayer.ui.activity.GateActivityTest.call;
import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.DeviceIdWhitelist;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.CardViewData;
import com.sybenex.mplayer.model.ChatItemData;
import com.sybenex.mplayer.model.ChatType;
import com.sybenex.mplayer.model.ChatUser;
import com.sybenex.mplayer.ui.custom.chat.ChatLandView;
import com.sybenex.mplayer.ui.custom.controller.VirtualStick;
import com.sybenex.mplayer.ui.custom.controller.VirtualStickGroup;
import com.sybenex.mplayer.ui.custom.controller.YetiController;
import com.sybenex.mplayer.model.GateCardData;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.gateway.StandInGateway;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.YetiClient;
import com.sybenex.yetisdk.YetiView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A game session from the lobby's start button to its end, against the stand-in gateway and its PC. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StreamingActivityTest {
    /**
     * A static counter, so every test signs in a different user: the first is "player1", the next
     * "player2".
     */
    private static int users;
    private StandInGateway gate;
    private ActivityController<android.app.Activity> lobby;
    ActivityController<StreamingActivity> controller;
    StreamingActivity activity;
    StandInGateway.Room room;
    private ApiServer.User user;
    // The app lists only the games of DeviceIdWhitelist's play-app ids.
    private static final String APP = DeviceIdWhitelist.instance.getDeviceIds().get(1);
    /**
     * Kept as a field so a test can change this game's character map and then notify the gateway.
     */
    private final StandInGateway.Game game = new StandInGateway.Game(APP, "tl", "C1", 7);

    @Before
    public void setUp() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        gate = TestApp.gateway;
        // The gateway's port is added to the address, and the configuration is both stored and
        // applied to Environment2 directly.
        JSONObject config = new JSONObject().put("cligate", "127.0.0.1:" + gate.getPort());
        PreferenceUtil.putConfiguration(config.toString());
        Environment2.INSTANCE.configure(RuntimeEnvironment.getApplication(), config);
        user = server.userFor("plaync", "player" + ++users + "@example.com", "player" + users);
        SdkTestSupport.Answer login = new SdkTestSupport.Answer();
        NcAuth.tokenLogin(null, server.newAuthnToken(user), login);
        login.await();
        SdkTestSupport.Answer authn = new SdkTestSupport.Answer();
        NcAuth.getAuthnToken(YetiClient.getAppId(), authn);
        AtomicReference<Object> gateLogin = new AtomicReference<>();
        // The authn token issued for YetiClient's app id is what logs into the gateway. The
        // callback stores either true or the error, and the assertion below then fails showing the
        // error.
        YetiClient.login(user.userId, authn.await().getData().optString("authn_token"), new YetiClient.LoginCallback() {
            @Override
            public void onSuccess() {
                gateLogin.set(true);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                gateLogin.set(error);
            }
        });
        waitUntil(() -> gateLogin.get() != null);
        assertEquals(true, gateLogin.get());
        // The PC enters the phone's security code, then the game is started on it.
        String code = ((JSONObject) call(YetiClient::getSecurityCodeDefault)).getString("SecurityCode");
        // The agent's first game is APP; the other two come from whitelist ids 2 and 0, so the
        // game list holds three cards.
        gate.registerAgent(code, "PC", game, new StandInGateway.Game(DeviceIdWhitelist.instance.getDeviceIds().get(2), "tl", "C3", 7),
                new StandInGateway.Game(DeviceIdWhitelist.instance.getDeviceIds().get(0), "lin", "C2", 8));
        call(l -> YetiClient.startGame(APP, l));
        // The first card of the game list goes to the activity, and its room id identifies the
        // session's room on the gateway.
        CardViewData card = new Gson().fromJson(call(l -> YetiClient.getGameList(null, l)).toString(), GateCardData.class).getAllCardData().get(0);

        // The player keeps the controller on for this game; the lobby, in the foreground, starts it.
        PreferenceUtil.putJoypadEnable(user.userId, "tl", true);
        // Built before the session so that it can be sent to the background along with it.
        lobby = Robolectric.buildActivity(android.app.Activity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingActivity.class).putExtra("card_view_data", card);
        controller = Robolectric.buildActivity(StreamingActivity.class, intent).setup();
        activity = controller.get();
        // Setup waits until the gateway has the card's room and the activity shows its network
        // notice, so every test starts with a live session.
        waitUntil(() -> (room = gate.room(card.getRoomId())) != null && shows(R.string.streaming_network_notice));
    }

    @After
    public void tearDown() {
        // Sessions a test has already ended are not backed out of a second time.
        if (!activity.isFinishing()) {
            activity.onBackPressed();
        }
        controller.pause().stop().destroy();
        AtomicReference<Object> done = new AtomicReference<>();
        // Waits for the logout callback, so the next test starts logged out of the gateway.
        YetiClient.logout(() -> done.set(true));
        waitUntil(() -> done.get() != null);
    }

    // The lobby below the stream hands the gateway's news on: a character chosen on the PC reaches
    // the session's card.
    @Test
    public void theLobbyHandsTheGatewaysNewsToTheSession() {
        ActivityController<GateActivity> gateActivity = Robolectric.buildActivity(GateActivity.class).setup();
        game.character.put("CharacterName", "Hero");
        gate.gameInfoChanged(user.userId);
        // lastCardData is static on the companion, so the polling can read the session's card
        // without going through the activity.
        waitUntil(() -> "Hero".equals(StreamingActivity.Companion.getLastCardData().getCharacterName()));
        gateActivity.pause().stop().destroy();
    }

    @Test
    public void connectAnswersThePcsOfferAndSendsCandidatesAfterIt() {
        // The app's answer to the PC's offer is receive-only; its two candidates follow it, and
        // the first of them is a host candidate.
        assertTrue(room.getAnswer().contains("a=recvonly"));
        waitUntil(() -> room.getCandidates().size() == 2);
        assertTrue(room.getCandidates().get(0).contains("typ host"));
    }

    @Test
    public void theVideoReachesTheRendererAndAgentStatusResizesIt() {
        YetiView view = activity.findViewById(R.id.yeti_view);
        waitUntil(() -> view.getLastFrame() != null);
        // The first frame arrives 1280 wide; after the PC resizes to 1920×1080, the card's
        // configuration and the rendered frame both follow, and the view zooms.
        assertEquals(1280, view.getLastFrame().getRotatedWidth());
        room.resize(1920, 1080);
        waitUntil(() -> StreamingActivity.Companion.getLastCardData().getConfigure().getWidth() == 1920);
        waitUntil(() -> view.getLastFrame().getRotatedWidth() == 1920);
        assertTrue(view.isZoomed());
        // The lock-screen button turns the zoom off.
        activity.findViewById(R.id.img_lockscreen).performClick();
        assertTrue(!view.isZoomed());
    }

    @Test
    public void inputGoesToThePcAndItsAnswersShow() {
        ChatLandView chat = activity.findViewById(R.id.chat_land);
        YetiController controller = activity.findViewById(R.id.yeticontroller);
        waitUntil(() -> controller.getWidth() > 0);
        ArrayList<View> enter = new ArrayList<>();
        // Finds the controller's "Enter" label and presses and releases its parent at (5, 5),
        // which opens the chat input.
        controller.findViewsWithText(enter, "Enter", View.FIND_VIEWS_WITH_TEXT);
        touch((View) enter.get(0).getParent(), MotionEvent.ACTION_DOWN, 5, 5);
        touch((View) enter.get(0).getParent(), MotionEvent.ACTION_UP, 5, 5);
        waitUntil(() -> chat.getVisibility() == View.VISIBLE);

        EditText input = chat.findViewById(R.id.et_chat_land_input);
        input.setText("hello");
        // Releasing ENTER sends the text and closes the input, and the message list gains the sent
        // line. The chat callback then adds a second line that came from the PC.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> chat.getVisibility() == View.GONE);
        RecyclerView list = chat.findViewById(R.id.rv_chat_land_message);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        chat.getOnChatMessage().invoke(new ChatItemData(0, ChatType.PARTY, new ChatUser(), "all here?"));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        VirtualStick stick = ((VirtualStickGroup) child(controller, VirtualStickGroup.class)).getVirtualStick();
        // The stick is pressed at its top centre and dragged to one pixel above its middle.
        touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0);
        touch(stick, MotionEvent.ACTION_MOVE, stick.getWidth() / 2f, stick.getHeight() / 2f - 1);
        YetiView view = activity.findViewById(R.id.yeti_view);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        // Waits for at least seven messages. The first five must be exactly the Enter key, the
        // typed text, Enter again, the party chat line and the stick direction, in that order; the
        // last one must be the tap on the video.
        waitUntil(() -> room.getReceived().size() >= 7);
        assertEquals(Arrays.asList("{\"command\":\"keyInput\",\"key\":\"enter\"}",
                "{\"command\":\"textInput\",\"type\":1,\"text\":\"hello\"}",
                "{\"command\":\"keyInput\",\"key\":\"enter\"}",
                "{\"command\":\"textInput\",\"type\":101,\"msgType\":11,\"text\":\"all here?\"}",
                "{\"command\":\"VkeyInput\",\"key\":\"2_down\"}"), room.getReceived().subList(0, 5));
        assertTrue(room.getReceived().get(room.getReceived().size() - 1).startsWith("{\"command\":\"actionEvent\",\"screenMode\":1,"));
    }

    /**
     * Searches only the direct children of the parent and returns the first one of the given type,
     * or null when none matches.
     */
    private static View child(ViewGroup parent, Class<?> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) return parent.getChildAt(i);
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero, so each call stands as a single event
        // at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // A game switched to from a push stays the session's game across a pause.
    @Test
    public void aGameSwitchedToStaysAcrossAPause() throws Exception {
        CardViewData other = null;
        // Keeps the last card whose play app id differs from APP; with three games, that is one of
        // the two other games.
        for (CardViewData card : new Gson().fromJson(call(l -> YetiClient.getGameList(null, l)).toString(), GateCardData.class).getAllCardData()) {
            if (!APP.equals(card.getPlayAppId())) other = card;
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("push_on_streaming").putExtra("card_view_data", other));
        // Idling the main looper delivers the broadcast before the pause and resume that follow.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        assertEquals(other.getPlayAppId(), StreamingActivity.Companion.getLastCardData().getPlayAppId());
    }

    @Test
    public void thePcLeavingTheRoomEndsTheSession() {
        // The PC leaves its room; confirming the alert must then finish the activity.
        room.leave();
        confirm(R.string.streaming_agent_disconnected);
        waitUntil(activity::isFinishing);
    }

    @Test
    public void leavingOnTheAppClosesTheRoom() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Backing out of the activity closes the session's room on the gateway.
        waitUntil(() -> gate.room(room.getId()) == null);
    }

    @Test
    public void aPcErrorCodeShowsItsAlertAndEndsTheSession() {
        // The PC reports error code 2003, which must bring up the not-ready alert and close the
        // room.
        room.error(2003);
        confirm(R.string.streaming_agent_not_ready);
        waitUntil(activity::isFinishing);
        waitUntil(() -> gate.room(room.getId()) == null);
    }

    @Test
    public void aLostConnectionShowsTheDisconnectedAlert() {
        room.cut();
        confirm(R.string.streaming_agent_disconnected);
        waitUntil(activity::isFinishing);
    }

    @Test
    public void anUnknownErrorReconnectsUpToFiveTimes() {
        // Each unknown error code brings a new Room under the same id, and Environment2's session
        // count goes from 1 up to 5.
        for (int i = 1; i <= 5; i++) {
            StandInGateway.Room failed = room;
            failed.error(4321);
            // Waits until the room under the failed id is a different object, exists, and has
            // received the app's answer.
            waitUntil(() -> (room = gate.room(failed.getId())) != failed && room != null && room.getAnswer() != null);
            assertEquals(i, Environment2.getSessionCount());
        }
        // The sixth error ends reconnecting: the count drops to 0 and the room goes away. After
        // one more second, no new room has appeared.
        room.error(4321);
        waitUntil(() -> Environment2.getSessionCount() == 0 && gate.room(room.getId()) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(gate.room(room.getId()));
    }

    @Test
    public void theBackgroundLogsOutOfTheGatewayAndTheForegroundBackIn() {
        // Stopping both the lobby and the session closes the room and logs out of the gateway;
        // starting the session again logs back in and reopens the room.
        lobby.pause().stop();
        controller.pause().stop();
        waitUntil(() -> gate.room(room.getId()) == null && !YetiClient.isLoggedIn());
        controller.start().resume();
        waitUntil(() -> YetiClient.isLoggedIn() && gate.room(room.getId()) != null && gate.room(room.getId()).getAnswer() != null);
    }

    /** Whether the activity shows the text of message. */
    private boolean shows(int message) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window's view tree, so text inside any of the activity's views
        // counts.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(message), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private void confirm(int message) {
        // Fails unless the alert's content matches the message, then confirms the alert with its
        // positive button.
        Dialog dialog = alert();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(R.id.content_txt)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    /** The alert the activity shows, once it shows. */
    private static Dialog alert() {
        Dialog[] shown = {null};
        waitUntil(() -> {
            // Scans every dialog shown so far, not only the latest, and keeps the last
            // CommonAlertDialog that is still showing.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof CommonAlertDialog && dialog.isShowing()) shown[0] = dialog;
            }
            return shown[0] != null;
        });
        return shown[0];
    }
}
