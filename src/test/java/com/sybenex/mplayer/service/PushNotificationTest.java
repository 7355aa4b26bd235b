/*
 * Runs push messages end to end. The messaging-client stub turns each message into the Intent the
 * manifest routes it to. The named Service is then started under Robolectric and awaited until it
 * stops itself. After that the test checks the posted notifications, the local broadcasts, the
 * badge count and the API-server logs. setUp initializes the SDK, stores a signed-in account and
 * records every local game_push and push_on_streaming broadcast; tearDown resets the played game
 * and the background flag, which the tests change.
 */
package com.sybenex.mplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.sybenex.android.mop.PushTest;
import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.DeviceIdWhitelist;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.AccountData;
import com.sybenex.mplayer.model.CardViewData;
import com.sybenex.mplayer.ui.activity.StreamingActivity;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.gateway.StandInGateway;
import com.sybenex.stubs.push.MessagingClient;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The whitelist's second id, used as the play app id of the game in pushes and stream cards;
     * get(1) needs the whitelist to hold at least two ids.
     */
    private static final String GAME_APP = DeviceIdWhitelist.instance.getDeviceIds().get(1);
    private Application app;
    private NotificationManager notifications;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list, filled in
     * arrival order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        SdkTestSupport.initializeSdk();
        // Pushes are handled for this stored account; the first test clears it for a moment to
        // show that a push with no account is dropped.
        PreferenceUtil.putAccountData(new AccountData("push@example.com", "push", "plaync"));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("game_push");
        filter.addAction("push_on_streaming");
        // Registered with the local broadcast manager, so only broadcasts sent through it reach
        // the list.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() throws Exception {
        // An empty card replaces any game a test set as playing, so one test's game cannot route
        // another test's push.
        playing(new CardViewData());
        Environment2.setIsBackground(false);
    }

    /** The game the stream shows, as StreamingActivity keeps it. */
    private static void playing(CardViewData card) throws Exception {
        // lastCardData is a private static field, so it is made accessible and set with a null
        // target.
        Field last = StreamingActivity.class.getDeclaredField("lastCardData");
        last.setAccessible(true);
        last.set(null, card);
    }

    /** A message handed by the messaging client to the service the manifest names, run to its end. */
    private void deliver(String from, Map<String, String> data) throws Exception {
        // The Intent names the component that handles the message; that class is loaded and
        // started as a Service.
        Intent intent = MessagingClient.messageIntent(app, null, from, data);
        // create and then startCommand(0, 1) run onCreate and onStartCommand with no flags and
        // start id 1.
        Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Service.class), intent).create().startCommand(0, 1).get();
        // PushTest.await gets null until the service has stopped itself, so deliver returns only
        // after the message has been fully handled.
        PushTest.await(() -> shadowOf(service).isStoppedBySelf() ? true : null);
    }

    /**
     * Builds the data map a push carries. extra_data, when given, is a JSON string naming the game
     * the push is for.
     */
    private static Map<String, String> push(String pushId, String extraData) {
        Map<String, String> data = new HashMap<>();
        data.put("push_id", pushId);
        data.put("title", "Raid");
        data.put("message", "Boss in 5 minutes");
        if (extraData != null) data.put("extra_data", extraData);
        return data;
    }

    @Test
    public void pushForTheAccountFromTheSenderIsShownWithItsImageAndBadgeOthersAreDropped() throws Exception {
        byte[] png;
        // The bytes of the app's own drawable are served as the push image.
        try (InputStream in = app.getResources().openRawResource(R.drawable.ic_push_noti_large)) {
            png = in.readAllBytes();
        }
        // Port 0 binds a free port on the loopback address, and the image URL is built from the
        // port actually bound.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/raid.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        // the app is in the background, where a picture push shows
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        String sender = ResourceUtils.getFcmSenderId(app);
        Map<String, String> data = push("p-1", null);
        data.put("image_url", "http://127.0.0.1:" + images.getAddress().getPort() + "/raid.png");
        // Read before the pushes, so the later check sees exactly one increment, from the one push
        // that is shown.
        int badge = PreferenceUtil.getBadgeCount();
        try {
            // This sender is not the app's FCM sender id, so its push must add nothing.
            deliver("123456789", data);
            // With no stored account, even a push from the right sender must add nothing.
            PreferenceUtil.putAccountData(null);
            deliver(sender, data);
            PreferenceUtil.putAccountData(new AccountData("push@example.com", "push", "plaync"));
            // The notification is posted under the id given in the data, which is why
            // getNotification(5) finds it.
            data.put("notification_id", "5");
            deliver(sender, data);

            Notification shown = PushTest.await(() -> shadowOf(notifications).getNotification(5));
            // Only one notification in total, so the two earlier pushes were dropped.
            assertEquals(1, shadowOf(notifications).size());
            assertEquals("yeti", shown.getChannelId());
            assertEquals("Raid", shown.extras.getString(Notification.EXTRA_TITLE));
            // A push with an image_url is shown with BigPictureStyle.
            assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals(badge + 1, PreferenceUtil.getBadgeCount());

            // A picture push with no message shows too.
            data.remove("message");
            // A new push id and a new notification id keep this push apart from the first one.
            data.put("push_id", "p-2");
            data.put("notification_id", "6");
            deliver(sender, data);
            assertEquals("Raid", PushTest.await(() -> shadowOf(notifications).getNotification(6)).extras.getString(Notification.EXTRA_TITLE));
        } finally {
            // stop(0) closes the image server at once, even when a check above failed.
            images.stop(0);
        }
    }

    @Test
    public void pushForTheGameBeingPlayedOnlyReachesTheGame() throws Exception {
        // The stream is playing the game whose app id and client id match the push's extra_data.
        playing(new Gson().fromJson("{\"GameCode\":\"lin2\",\"AppId\":\"" + GAME_APP + "\",\"GameClientId\":\"gc-1\"}", CardViewData.class));
        deliver(ResourceUtils.getFcmSenderId(app), push("p-2",
                "{\"game_client_id\":\"gc-1\",\"play_app_id\":\"" + GAME_APP + "\",\"action_type\":1}"));

        // The push arrives as a local game_push broadcast carrying its message, and no
        // notification is posted.
        Intent game = PushTest.await(() -> broadcasts.isEmpty() ? null : broadcasts.get(0));
        assertEquals("game_push", game.getAction());
        assertEquals("Boss in 5 minutes", game.getStringExtra("message"));
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The tap on the push's notification: its PendingIntent starts the click service, which runs it. */
    private Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent under Robolectric records a service start, and
        // getNextStartedService takes that Intent.
        notification.contentIntent.send();
        Intent click = shadowOf(app).getNextStartedService();
        // Robolectric records the start without running it, so the click service is built and
        // started here with the same Intent.
        Robolectric.buildService(PushClickIntentService.class, click).create().startCommand(0, 1);
        return click;
    }

    @Test
    public void tapLogsTheOpenAndOpensSplashInTheForegroundOrTheLobbyInTheBackground() throws Exception {
        deliver(ResourceUtils.getFcmSenderId(app), push("p-3", null));
        // This push has no notification_id, so the first posted notification is taken, whatever id
        // it got.
        Notification shown = PushTest.await(() -> shadowOf(notifications).getAllNotifications().isEmpty()
                ? null : shadowOf(notifications).getAllNotifications().get(0));
        ApiServer server = ApiServer.get();
        // The log count before the tap, so the open log is the entry at that index.
        int logs = server.getLogs().size();

        tap(shown);
        Intent opened = PushTest.await(() -> shadowOf(app).getNextStartedActivity());
        // In the foreground, the tap opens SplashActivity.
        assertEquals("com.sybenex.mplayer.ui.activity.SplashActivity", opened.getComponent().getClassName());
        JSONObject log = PushTest.await(() -> server.getLogs().size() > logs ? server.getLogs().get(logs) : null);
        // The log name is open_ followed by the push id.
        assertEquals("open_p-3", log.getString("name"));

        // Marked as in the background, the same tap opens GateActivity instead.
        Environment2.setIsBackground(true);
        tap(shown);
        opened = PushTest.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("com.sybenex.mplayer.ui.activity.GateActivity", opened.getComponent().getClassName());
    }

    @Test
    public void tapInTheBackgroundOnAnotherGamesPushSwitchesTheStreamToIt() throws Exception {
        // The gateway shared through TestApp; the user and PC added here stay in it for later
        // tests.
        StandInGateway gate = TestApp.gateway;
        gate.addUser("push-user", "push-token");
        YetiClient.initialize(app, "127.0.0.1:" + gate.getPort(), 2200, "app-1", "KR");
        // One holder takes each answer in turn: the login result, the security-code message, then
        // the start answer. It is reset to null before each call, so await waits for the new
        // answer.
        AtomicReference<Object> result = new AtomicReference<>();
        YetiClient.login("push-user", "push-token", new YetiClient.LoginCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                result.set(error);
            }
        });
        assertEquals(true, PushTest.await(result::get));
        result.set(null);
        YetiClient.getSecurityCodeDefault(new MessageListener() {
            @Override
            public void handleMessage(JSONObject message) {
                result.set(message);
            }

            @Override
            public void handleEvent(ErrorData2 error) {
                result.set(error);
            }
        });
        // The code this phone gets is the one the PC agent registers with, which pairs PC-1
        // holding the game with client id gc-2.
        String code = ((JSONObject) PushTest.await(result::get)).getString("SecurityCode");
        gate.registerAgent(code, "PC-1", new StandInGateway.Game(GAME_APP, "lin2", "gc-2", 7));
        result.set(null);
        // The push can switch the stream only to a game that runs on the PC.
        YetiClient.startGame(GAME_APP, new MessageListener() {
            @Override
            public void handleMessage(JSONObject message) {
                result.set(message);
            }

            @Override
            public void handleEvent(ErrorData2 error) {
                result.set(error);
            }
        });
        // Any answer, message or error, ends the wait; it is not checked.
        PushTest.await(result::get);
        try {
            // The stream shows another game (app id other, client gc-1), while the push is for
            // gc-2.
            playing(new Gson().fromJson("{\"GameCode\":\"lin\",\"AppId\":\"other\",\"GameClientId\":\"gc-1\"}", CardViewData.class));
            deliver(ResourceUtils.getFcmSenderId(app), push("p-4",
                    "{\"game_client_id\":\"gc-2\",\"play_app_id\":\"" + GAME_APP + "\",\"action_type\":1}"));
            Notification shown = PushTest.await(() -> shadowOf(notifications).getAllNotifications().isEmpty()
                    ? null : shadowOf(notifications).getAllNotifications().get(0));

            // In the background, the tap sends push_on_streaming with the push's game card and
            // starts no activity.
            Environment2.setIsBackground(true);
            tap(shown);
            Intent switchTo = PushTest.await(() -> broadcasts.stream()
                    .filter(intent -> "push_on_streaming".equals(intent.getAction())).findFirst().orElse(null));
            CardViewData card = (CardViewData) switchTo.getSerializableExtra("card_view_data");
            assertEquals("gc-2", card.getGameClientId());
            assertTrue(shadowOf(app).getNextStartedActivity() == null);
        } finally {
            // Logout runs in finally, so the gateway user is signed out even after a failure, and
            // the wait makes sure it has finished before the next test starts.
            AtomicReference<Object> done = new AtomicReference<>();
            YetiClient.logout(() -> done.set(true));
            PushTest.await(done::get);
        }
    }
}
