/*
 * Robolectric tests that drive NcPlatformSdk.callApi against the ApiServer test server. They cover
 * a push request through to the notification on this device, a read of the trade store, and the
 * error codes for an uninitialized SDK and a refused path. Each test starts from
 * SdkTestSupport.initializeSdk or resetSdk, and answer hands back the NcResult of the call.
 */
package com.sybenex.android.mop;

import static com.sybenex.android.mop.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;

import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.push.MessagingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallApiTest {

    @Test
    public void aPushRequestReachesTheAddressedUsersDeviceWhereTheSdkShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = SdkTestSupport.initializeSdk();
        // The addressed user signs in first and registers this device's push token. The sender
        // then signs in, so the push goes from one user to another.
        ApiServer.User addressed = SdkTestSupport.signIn(server, "push-to@example.com");
        assertTrue(answer(cb -> NcPush.registerDeviceToken(null, cb)).isSucceed());
        SdkTestSupport.signIn(server, "push-from@example.com");

        JSONObject push = new JSONObject().put("user_key", addressed.userId).put("data", new JSONObject()
                .put("notification_id", "31").put("push_id", "yeti-31").put("title", "Raid")
                .put("message", "Boss in 5 minutes").put("icon", "ic_push_noti_small").put("foreground", "true"));
        // Using toJsonString as the assertion message shows the whole result when the call fails.
        NcResult sent = answer(cb -> NcPlatformSdk.callApi("POST", "/yeti/v1.0/push/request_push", push, cb));
        assertTrue(sent.toJsonString(), sent.isSucceed());

        NcMopFcmListenerService service = Robolectric.setupService(NcMopFcmListenerService.class);
        // The message queued for this device's token is fed to the listener service as a messaging
        // intent.
        service.onStartCommand(MessagingClient.messageIntent(app, NcMopFcmListenerService.class,
                ResourceUtils.getFcmSenderId(app), MessagingClient.next(NcPush.getDeviceToken())), 0, 1);
        // 31 is the notification_id sent in the push data, so the SDK shows the notification under
        // that id; await polls until it appears.
        Notification shown = PushTest.await(() -> shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(31));
        assertEquals("Raid", shown.extras.getString(Notification.EXTRA_TITLE));
        // Removes this device's token again, so the server holds none for later tests.
        answer(cb -> NcPush.unregisterDeviceToken(cb));
    }

    @Test
    public void theTradeStoreListsASaleThatNobodyPaidFor() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        ApiServer.User seller = SdkTestSupport.signIn(server, "trader@example.com");
        // The sale is put straight into the server's store with no buyer, so the listing shows it
        // as on_sale and the earnings list stays empty.
        server.trades.addSale(seller, "sword-1", 500);

        JSONArray mine = answer(cb -> NcPlatformSdk.callApi("GET", "/mobile_trade/v2.0/me/sales", new JSONObject(), cb))
                .getData().getJSONArray("sales");
        assertEquals(1, mine.length());
        assertEquals("on_sale", mine.getJSONObject(0).getString("state"));
        assertEquals(0, answer(cb -> NcPlatformSdk.callApi("GET", "/mobile_trade/v2.0/me/earnings", new JSONObject(), cb))
                .getData().getJSONArray("earnings").length());
    }

    @Test
    public void callsBeforeInitializeOrOutsideTheAllowedPathsAnswerTheCodesError() throws Exception {
        SdkTestSupport.resetSdk();
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(), answer(cb ->
                NcPlatformSdk.callApi("GET", "/mobile_trade/v2.0/policies", new JSONObject(), cb)).getError().optInt("error"));
        SdkTestSupport.signIn(SdkTestSupport.initializeSdk(), "call-args@example.com");
        // The user-profile path is outside the paths callApi accepts. Even for a signed-in user it
        // is refused with CALL_API_INVALID_PATH under the NcPlatformSdk_CallApi domain.
        NcResult refused = answer(cb -> NcPlatformSdk.callApi("GET", "/users/v1.0/me/user_profile", new JSONObject(), cb));
        assertEquals(NcError.Error.CALL_API_INVALID_PATH.getErrorCode(), refused.getError().optInt("error"));
        assertEquals(NcDomain.NcPlatformSdk_CallApi.getCode(), refused.getError().optInt("domain"));
    }
}
