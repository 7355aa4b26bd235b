/*
 * Runs YetiClient's public calls end to end against one StandInGateway shared by every test on
 * loopback, with a fresh user per test so devices, pushes and options never carry over. setUp
 * registers the user and initializes the client, and tearDown logs out and resets the static
 * listener and alias. Answers come asynchronously: call wraps one request in a MessageListener,
 * and await pumps the main looper until a result lands or a deadline passes.
 */
package com.sybenex.yetisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybenex.stubs.gateway.StandInGateway;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job of YetiClient, as the app calls it, against the stand-in gateway on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class YetiClientTest {
    /**
     * Created once and kept for the whole class, so every test talks to the same gateway and port.
     */
    private static StandInGateway gate;
    /**
     * Counts tests so each gets a new user: the first setUp makes user1, the next user2.
     */
    private static int users;
    private String user;

    @Before
    public void setUp() throws Exception {
        if (gate == null) {
            gate = new StandInGateway(0);
        }
        user = "user" + ++users;
        // The token is the user name after token-of-, as in token-of-user1; login sends this form,
        // while the refused-login test sends another.
        gate.addUser(user, "token-of-" + user);
        // Runs before every test because the timeout test points the client at a silent socket,
        // and the next test must be pointed back at the gateway.
        connectTo(gate.getPort());
    }

    @After
    public void tearDown() {
        Environment2.setEndpoint(null);
        AtomicReference<Object> done = new AtomicReference<>();
        // Logs out even when the test never logged in, as after a refused login; await fails the
        // test if this callback does not come within 10 seconds.
        YetiClient.logout(() -> done.set(true));
        await(done);
        // These setters are static calls, so they are reset to keep one test's listener and alias
        // out of the next.
        YetiClient.setSessionListener(null);
        YetiClient.setDeviceAlias("");
    }

    @Test
    public void loginRegistersTheDeviceAndKeepsItsKeyForTheNextLogin() {
        login();
        assertTrue(YetiClient.isLoggedIn());
        assertTrue(gate.isOnline(user));
        String key = PreferenceUtil2.getDeviceKey(user);
        assertNotNull(key);

        // A second login of the same user must reuse the stored key rather than get a new one.
        logout();
        login();
        assertEquals(key, PreferenceUtil2.getDeviceKey(user));
    }

    @Test
    public void logoutLeavesTheRoomUnregistersAndDisconnects() throws Exception {
        login();
        // Gives the session an endpoint, so logout has a room to leave.
        Environment2.setEndpoint("room-1");
        logout();
        assertFalse(YetiClient.isLoggedIn());
        // The gateway sees the disconnect after the logout callback, so this polls up to 100 times
        // 20 ms, 2 seconds in all.
        for (int i = 0; i < 100 && gate.isOnline(user); i++) {
            Thread.sleep(20);
        }
        assertFalse(gate.isOnline(user));
    }

    @Test
    public void listsTheGamesOfThePairedPcs() throws Exception {
        login();
        pairPc("PC-1", new StandInGateway.Game("A1", "lin2", "C1", 7), new StandInGateway.Game("B1", "aion", "C2", 8));

        // A null filter asks for every game; each distinct group code, here lin2 and aion, becomes
        // its own CardViewGroup.
        JSONObject all = (JSONObject) call(l -> YetiClient.getGameList(null, l));
        JSONArray groups = all.getJSONArray("GateCardViews").getJSONObject(0).getJSONArray("CardViewGroups");
        assertEquals(2, groups.length());
        assertEquals("A1", groups.getJSONObject(0).getJSONArray("CardViews").getJSONObject(0).getString("AppId"));
        assertEquals(0, groups.getJSONObject(0).getJSONArray("CardViews").getJSONObject(0).get("Status"));
        assertEquals(1, all.get("GateCardViewStatus"));

        // Filtering by the app id B1 keeps only the group holding that game.
        JSONObject some = (JSONObject) call(l -> YetiClient.getGameList(Collections.singletonList("B1"), l));
        groups = some.getJSONArray("GateCardViews").getJSONObject(0).getJSONArray("CardViewGroups");
        assertEquals(1, groups.length());
        assertEquals("aion", groups.getJSONObject(0).getString("CardViewGroupCode"));
    }

    @Test
    public void startGameAnswersWithThePushedResult() throws Exception {
        login();
        pairPc("PC-1", new StandInGateway.Game("A1", "lin2", "C1", 7));

        // Each code comes from the pushed result: 0 for the first start, 102 when A1 is started
        // again, 404 for an app id no paired PC has.
        assertEquals(0, ((JSONObject) call(l -> YetiClient.startGame("A1", l))).getInt("ResultCode"));
        assertEquals(102, ((JSONObject) call(l -> YetiClient.startGame("A1", l))).getInt("ResultCode"));
        assertEquals(404, ((JSONObject) call(l -> YetiClient.startGame("Z9", l))).getInt("ResultCode"));
    }

    @Test
    public void characterInfoAnswersWithThePushForTheRoom() throws Exception {
        login();
        StandInGateway.Game game = new StandInGateway.Game("A1", "lin2", "C1", 7);
        game.character.put("CharacterName", "Kent");
        game.character.put("Location", "Giran");
        pairPc("PC-1", game);
        // Starting the game first gives its card a RoomId, which the character request needs.
        call(l -> YetiClient.startGame("A1", l));
        JSONObject games = (JSONObject) call(l -> YetiClient.getGameList(null, l));
        String room = games.getJSONArray("GateCardViews").getJSONObject(0).getJSONArray("CardViewGroups")
                .getJSONObject(0).getJSONArray("CardViews").getJSONObject(0).getString("RoomId");

        JSONObject info = (JSONObject) call(l -> YetiClient.getCharacterInfo(room, l));
        // optInt with -1 makes a missing State fail rather than read as 0.
        assertEquals(0, info.optInt("State", -1));
        assertEquals("Kent", info.getString("CharacterName"));
        assertEquals("Giran", info.getString("Location"));
    }

    @Test
    public void streamSettingsReachTheGatewayAsAppData() throws Exception {
        login();
        // These setters take no listener, so the test polls the gateway's app data for up to 2
        // seconds; enableAudio(false) arrives as enable_audio_track 0.
        YetiClient.setResolution(2);
        YetiClient.enableAudio(false);
        String expected = "{\"data\":{\"resolution\":2,\"enable_audio_track\":0}}";
        for (int i = 0; i < 100 && !expected.equals(gate.getAppData(user)); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, gate.getAppData(user));
    }

    @Test
    public void devicesArePairedByCodeListedRenamedAndDeleted() throws Exception {
        // Set before login so the registered app device carries the alias Phone checked below.
        YetiClient.setDeviceAlias("Phone");
        login();
        JSONObject code = (JSONObject) call(YetiClient::getSecurityCodeDefault);
        assertTrue(code.getString("SecurityCode").matches("\\d{6}"));
        assertEquals(180, code.getJSONObject("ExpireTime").getInt("content"));
        String agent = gate.registerAgent(code.getString("SecurityCode"), "PC-1");
        // registerAgent returns null for a code that has already paired a PC.
        assertNull("a code pairs one PC only", gate.registerAgent(code.getString("SecurityCode"), "PC-2"));

        JSONObject device = devices().getJSONObject(0);
        assertEquals(agent, device.getString("AgentDeviceId"));
        assertEquals("PC-1", device.getString("AgentDeviceAlias"));
        assertEquals("Phone", device.getString("AppDeviceAlias"));

        String app = device.getString("AppDeviceId");
        // This call renames both sides of the pairing; the next one shows that the XML-special
        // characters & and < survive the round trip.
        call(l -> YetiClient.getSecurityCodeWithChallenge(agent, "Desk", app, "Tablet", l));
        assertEquals("Desk", devices().getJSONObject(0).getString("AgentDeviceAlias"));
        assertEquals("Tablet", devices().getJSONObject(0).getString("AppDeviceAlias"));
        call(l -> YetiClient.getSecurityCodeWithChallenge(agent, "R&D <1>", app, "Tablet", l));
        assertEquals("R&D <1>", devices().getJSONObject(0).getString("AgentDeviceAlias"));

        // getSecurityCodeForUser with both device ids removes the pairing, leaving no devices.
        call(l -> YetiClient.getSecurityCodeForUser(agent, app, l));
        assertEquals(0, devices().length());
    }

    @Test
    public void pushInboxPagesCountsAndDeletes() throws Exception {
        login();
        for (int i = 1; i <= 3; i++) {
            gate.addPush(user, "A1", "C1", 2, "title" + i, "message" + i);
        }
        JSONObject count = (JSONObject) call(l -> YetiClient.getPushCount(Collections.singletonList("A1"), l));
        assertEquals(3, count.getInt("TotalCount"));
        assertEquals(3, count.getJSONArray("Games").getJSONObject(0).getInt("Count"));

        // Page 1 of size 2 starts with the newest push, title3, and reports HasMore; page 2 holds
        // the one left.
        JSONObject page1 = (JSONObject) call(l -> YetiClient.getPushList("A1", "C1", 1, 2, l));
        assertTrue(page1.getBoolean("HasMore"));
        assertEquals("title3", page1.getJSONArray("Pushs").getJSONObject(0).getString("Title"));
        assertEquals(false, page1.getJSONArray("Pushs").getJSONObject(0).get("ViewYn"));
        assertEquals(2, page1.getJSONArray("Pushs").getJSONObject(0).get("Category"));
        JSONObject page2 = (JSONObject) call(l -> YetiClient.getPushList("A1", "C1", 2, 2, l));
        assertFalse(page2.getBoolean("HasMore"));
        assertEquals(1, page2.getJSONArray("Pushs").length());
        // After both pages were fetched the total drops from 3 to 0, although page 1 still showed
        // its first push with ViewYn false.
        assertEquals(0, ((JSONObject) call(l -> YetiClient.getPushCount(null, l))).getInt("TotalCount"));

        call(l -> YetiClient.deletePushList("A1", "C1", l));
        assertEquals(0, ((JSONObject) call(l -> YetiClient.getPushList("A1", "C1", 1, 2, l))).getJSONArray("Pushs").length());
    }

    @Test
    public void pushOptionsAreListedAndUpdatedPerGameAndCategory() throws Exception {
        login();
        pairPc("PC-1", new StandInGateway.Game("A1", "lin2", "C1", 7));

        // AppGroupId 7 is the last argument given to the Game; game options start enabled.
        JSONObject game = ((JSONObject) call(YetiClient::getGamePushOptions)).getJSONArray("GameOptions").getJSONObject(0);
        assertEquals(7, game.getInt("AppGroupId"));
        assertTrue(game.getBoolean("Enabled"));
        call(l -> YetiClient.updateGamePushOption(7, false, l));
        assertFalse(((JSONObject) call(YetiClient::getGamePushOptions)).getJSONArray("GameOptions").getJSONObject(0).getBoolean("Enabled"));

        // Disabling category 2 leaves the others enabled; three categories come back, with
        // category 2 at index 1.
        call(l -> YetiClient.updateCategoryPushOption(7, 2, false, l));
        JSONArray categories = ((JSONObject) call(l -> YetiClient.getCategoryPushOptions(7, l))).getJSONArray("CategoryOptions");
        assertEquals(3, categories.length());
        assertTrue(categories.getJSONObject(0).getBoolean("Enabled"));
        assertEquals(2, categories.getJSONObject(1).getInt("Category"));
        assertFalse(categories.getJSONObject(1).getBoolean("Enabled"));
    }

    @Test
    public void serverPushesReachTheSessionAndEventListeners() throws Exception {
        AtomicReference<Object> event = new AtomicReference<>();
        AtomicReference<Object> loggedOut = new AtomicReference<>();
        // Set before login so the Online session event sent during login is caught.
        YetiClient.setSessionListener(new YetiClient.SessionListener() {
            @Override
            public void onSessionEvent(JSONObject message) {
                event.set(message);
            }

            @Override
            public void onLoggedOut(int reason) {
                loggedOut.set(reason);
            }
        });
        login();
        assertEquals("Online", ((JSONObject) await(event)).getString("Status"));

        AtomicReference<Object> command = new AtomicReference<>();
        YetiClient.setEventListener(new Events() {
            @Override
            public void onSignalingCommand(String signaling) {
                command.set(signaling);
            }
        });
        // Pairing a PC makes the gateway push the OtpVerifyResult command.
        pairPc("PC-1");
        assertEquals("OtpVerifyResult", await(command));

        // The reason 2 the gateway signs out with reaches onLoggedOut unchanged, and the client is
        // then logged out.
        gate.signOut(user, 2);
        assertEquals(2, await(loggedOut));
        assertFalse(YetiClient.isLoggedIn());
    }

    @Test
    public void aRefusedLoginReachesTheCallbackWithItsCode() {
        AtomicReference<Object> result = new AtomicReference<>();
        // A token not registered for the user makes login fail through onFailure with code 25704.
        YetiClient.login(user, "not-a-token", loginCallback(result));
        assertEquals(25704, ((ErrorData2) await(result)).getCode());
        assertFalse(YetiClient.isLoggedIn());
    }

    @Test
    public void anErrorReplyReachesTheListenerWithItsCode() throws Exception {
        login();
        // After MAX_DEVICES PCs are paired, asking for another code gets an error reply, code
        // 25718, delivered through handleEvent rather than handleMessage.
        for (int i = 1; i <= StandInGateway.MAX_DEVICES; i++) {
            pairPc("PC-" + i);
        }
        assertEquals(25718, ((ErrorData2) call(YetiClient::getSecurityCodeDefault)).getCode());
    }

    @Test
    public void aDroppedConnectionReachesTheEventListener() {
        login();
        AtomicReference<Object> error = new AtomicReference<>();
        YetiClient.setEventListener(new Events() {
            @Override
            public void onError(ErrorData2 e) {
                // compareAndSet keeps only the first error, so a later report cannot replace the
                // one the drop caused.
                error.compareAndSet(null, e);
            }
        });
        gate.drop();
        assertEquals(3002, ((ErrorData2) await(error)).getCode());
    }

    // With no event listener (the gate screen clears it when it closes) the reader still stops.
    @Test
    public void aDroppedConnectionEndsItsReaderWithNoEventListener() throws Exception {
        login();
        YetiClient.setEventListener(null);
        Thread reader = null;
        // Looks for a live thread whose name starts with Channel Packet Reader, which login has
        // started; if several match, the last one seen is kept.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Channel Packet Reader") && thread.isAlive()) reader = thread;
        }
        gate.drop();
        // Waits up to 5 seconds for the reader to end after the drop.
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void aLoginStepThatTimesOutReachesTheEventListener() throws Exception {
        // This socket is never accepted or written to, so the first login step gets no answer and
        // times out; try-with-resources closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            connectTo(silent.getLocalPort());
            AtomicReference<Object> error = new AtomicReference<>();
            YetiClient.setEventListener(new Events() {
                @Override
                public void onError(ErrorData2 e) {
                    error.set(e);
                }
            });
            YetiClient.login(user, "token-of-" + user, loginCallback(new AtomicReference<>()));
            // The wait is 40 seconds, not the default 10, because the login step must first run
            // out its own timeout.
            assertEquals(3001, ((ErrorData2) await(error, 40)).getCode());
        }
        YetiClient.setEventListener(null);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static void connectTo(int port) {
        YetiClient.initialize(RuntimeEnvironment.getApplication(), "127.0.0.1:" + port, 2200, "app-1", "KR");
    }

    private void login() {
        AtomicReference<Object> result = new AtomicReference<>();
        YetiClient.login(user, "token-of-" + user, loginCallback(result));
        // Compared with true so that a failed login fails here, showing the ErrorData2 it
        // received.
        assertEquals(true, await(result));
    }

    private static void logout() {
        AtomicReference<Object> done = new AtomicReference<>();
        YetiClient.logout(() -> done.set(true));
        await(done);
    }

    /** Pairs a new PC with this app as its agent would, through a security code. */
    private static String pairPc(String alias, StandInGateway.Game... games) throws Exception {
        // The app asks for a security code, then the gateway registers a PC with it as that PC's
        // agent would; the agent's device id is returned.
        JSONObject code = (JSONObject) call(YetiClient::getSecurityCodeDefault);
        return gate.registerAgent(code.getString("SecurityCode"), alias, games);
    }

    private static JSONArray devices() throws Exception {
        return ((JSONObject) call(YetiClient::getSecurityCodeForSession)).getJSONObject("Devices").getJSONArray("Value");
    }

    private static YetiClient.LoginCallback loginCallback(AtomicReference<Object> result) {
        return new YetiClient.LoginCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                result.set(error);
            }
        };
    }

    /**
     * Lets a lambda that sends one YetiClient request throw checked exceptions.
     */
    interface Request {
        void send(MessageListener listener) throws Exception;
    }

    /** The JSONObject or ErrorData2 that the listener of one YetiClient call gets. */
    private static Object call(Request request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Either callback sets the result, so callers cast it to JSONObject or ErrorData2,
        // whichever they expect.
        request.send(new MessageListener() {
            @Override
            public void handleMessage(JSONObject message) {
                result.set(message);
            }

            @Override
            public void handleEvent(ErrorData2 error) {
                result.set(error);
            }
        });
        return await(result);
    }

    private static Object await(AtomicReference<Object> result) {
        return await(result, 10);
    }

    /** Runs the main looper, where YetiClient delivers, until result is set. */
    private static Object await(AtomicReference<Object> result, int seconds) {
        // Idles the main looper every 5 ms until result is set, so callbacks posted there run; the
        // assertion fails the test once the deadline passes.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (result.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer in " + seconds + " s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result.get();
    }

    /**
     * Empty implementations of every YetiEventListener method, so each test overrides only the
     * callback it watches.
     */
    private static class Events implements YetiClient.YetiEventListener {
        @Override
        public void onError(ErrorData2 error) {
        }

        @Override
        public void onLauncherStatusChanged(boolean isOnline) {
        }

        @Override
        public void onGameUpdate(int resultCode, String playAppId, int state, int progress) {
        }

        @Override
        public void onSignalingCommand(String command) {
        }
    }
}
