package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.model.PushTokenInfoData;
import com.sybenex.stubs.api.AccountApi;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.push.MessagingClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SdkTestSupport.initializeSdk();
        // the app is in the background, where the SDK shows its notifications
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
    }

    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            T result = value.get();
            if (result != null) return result;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("nothing came");
        return null;
    }

    /** The tap on a notification: its PendingIntent starts the service, which runs it. */
    static Intent tap(Notification notification, Class<? extends android.app.Service> service) throws Exception {
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deviceTokenOptionsAreReadAndUpdatedOnTheServer() throws Exception {
        Answer login = new Answer();
        NcAuth.tokenLogin(null, server.newAuthnToken(server.userFor("plaync", "options@example.com", "options")), login);
        login.await();

        Answer register = new Answer();
        NcPush.registerDeviceToken(Utils.getPushOptions(true, false), register);
        assertTrue(register.await().toJsonString(), register.await().isSucceed());
        Answer update = new Answer();
        NcPush.updateDeviceTokenOptions(Utils.getPushOptions(false, true), update);
        assertTrue(update.await().toJsonString(), update.await().isSucceed());

        Answer info = new Answer();
        NcPush.getDeviceTokenInfo(info);
        JSONObject data = info.await().getData();
        assertEquals(NcPush.getDeviceToken(), data.getString("device_token"));
        PushTokenInfoData.PushOptionData options = new Gson().fromJson(data.toString(), PushTokenInfoData.class).getOptions();
        assertEquals(false, options.getDayPushEnable());
        assertEquals(true, options.getNightPushEnable());
        assertEquals(SdkTestSupport.APP_ID, options.getAppId());

        Answer unregister = new Answer();
        NcPush.unregisterDeviceToken(unregister);
        assertTrue(unregister.await().isSucceed());
        Answer none = new Answer();
        NcPush.getDeviceTokenInfo(none);
        assertEquals(AccountApi.PUSH_DEVICE_NOT_FOUND, none.await().getError().optInt("error"));
    }

    @Test
    public void localNotificationShowsAtItsTimeAndItsTapOpensTheApp() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Map<String, String> options = new HashMap<>();
        options.put("push_id", "local-7");
        Answer cancelled = new Answer();
        NcPush.registerLocalNotificationWithInterval(app, 60, 7, "Title", "Message", "ic_push_noti_small", options, null);
        NcPush.unregisterLocalNotification(app, 7, cancelled);
        assertTrue(cancelled.await().isSucceed());
        assertNull(alarms.peekNextScheduledAlarm());

        Answer registered = new Answer();
        long now = System.currentTimeMillis();
        NcPush.registerLocalNotificationWithInterval(app, 60, 7, "Title", "Message", "ic_push_noti_small", options, registered);
        assertTrue(registered.await().isSucceed());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= now + 60_000);
        alarms.fireAlarm(alarm);

        Notification notification = await(() -> shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(7));
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = tap(notification, NcMopIntentService.class);
        assertEquals("com.sybenex.mplayer.ui.activity.SplashActivity", opened.getComponent().getClassName());
        assertEquals("Local", opened.getStringExtra("type"));
        assertEquals("local-7", opened.getStringExtra("push_id"));
    }

    @Test
    public void fcmMessageFromTheSenderIsShownAndItsOpenLoggedOthersAreDropped() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", "21");
        data.put("push_id", "fcm-21");
        data.put("title", "Event");
        data.put("message", "Starts <b>now</b>");
        data.put("icon", "ic_push_noti_small");
        data.put("landing_url", "https://example.com/event");
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);

        NcMopFcmListenerService service = Robolectric.setupService(NcMopFcmListenerService.class);
        Map<String, String> spoofed = new HashMap<>(data);
        spoofed.put("notification_id", "22");
        service.onStartCommand(MessagingClient.messageIntent(app, NcMopFcmListenerService.class, "123456789", spoofed), 0, 1);
        service.onStartCommand(MessagingClient.messageIntent(app, NcMopFcmListenerService.class,
                ResourceUtils.getFcmSenderId(app), data), 0, 2);
        Notification notification = await(() -> shadowOf(notifications).getNotification(21));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Starts now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        int logs = server.getLogs().size();
        Intent opened = tap(notification, NcMopIntentService.class);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/event", opened.getDataString());
        JSONObject log = await(() -> server.getLogs().size() > logs ? server.getLogs().get(logs) : null);
        assertEquals("fcm-21", log.getString("push_id"));
    }
}
