/*
 * Robolectric tests of device-based secondary auth, push tokens and custom logs against the
 * ApiServer test server. A user is signed in with a token login. smsToken runs backup auth by SMS
 * to get the token_id that registerDevice needs, reading the code from the account service's last
 * SMS. The first test goes from no device, through registering one and answering the device
 * challenge twice, to the device limit and unregistering. The second registers and removes a push
 * token and waits for a custom log to reach the server.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.stubs.api.AccountApi;
import com.sybenex.stubs.api.ApiServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceAuthTest {

    /**
     * Signs the user in with the token the server makes for it and waits for the login to answer.
     */
    private static NcResult signIn(ApiServer server, ApiServer.User user) throws Exception {
        Answer login = new Answer();
        NcAuth.tokenLogin(null, server.newAuthnToken(user), login);
        return login.await();
    }

    /** Backup auth by the SMS code the service sent: a wrong code is refused, the right one gives a token. */
    private static String smsToken(AccountApi accounts) throws Exception {
        Answer info = new Answer();
        NcBackupAuth.getAuthTypeInfo("sms", info);
        // The phone set on the account comes back in E.164 form under phone_number.
        assertEquals("+821000000001", info.await().getData().getJSONObject("phone_number").getString("e164"));

        Answer start = new Answer();
        NcBackupAuth.startBackupAuthAuthentication("sms", new HashMap<String, Object>(), start);
        String session = start.await().getData().getString("session");
        // The code is the text after the first ": " of the last SMS the account service sent.
        String code = accounts.lastSms().substring(accounts.lastSms().indexOf(": ") + 2);

        Map<String, Object> wrong = new HashMap<>();
        // The wrong code always differs from the real one: "111111" when the code is "000000",
        // otherwise "000000".
        wrong.put("verification_code", code.equals("000000") ? "111111" : "000000");
        Answer refused = new Answer();
        NcBackupAuth.finishBackupAuthAuthentication("sms", wrong, session, refused);
        assertEquals(AccountApi.BACKUP_WRONG_CODE, refused.await().getError().optInt("error"));

        Map<String, Object> right = new HashMap<>();
        right.put("verification_code", code);
        Answer finish = new Answer();
        NcBackupAuth.finishBackupAuthAuthentication("sms", right, session, finish);
        // The token_id is the proof of backup auth that registerDevice takes.
        return finish.await().getData().getString("token_id");
    }

    @Test
    public void aDeviceRegisteredWithAnSmsCodePassesSecondaryAuthAndTheLimitHolds() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        ApiServer.User user = server.userFor("plaync", "device@example.com", "device");
        server.accounts.setPhone(user, "+821000000001");
        signIn(server, user);

        Answer start = new Answer();
        NcSecondaryAuth.startSecondaryAuthAuthentication("gateway-app", start);
        String sessionId = start.await().getData().getString("session_id");
        // Before any device is registered, finishing secondary auth answers NO_REGISTERED_DEVICE
        // instead of a token.
        Answer noDevice = new Answer();
        NcSecondaryAuth.finishSecondaryAuthAuthentication(sessionId, noDevice);
        assertEquals(AccountApi.NO_REGISTERED_DEVICE, noDevice.await().getError().optInt("error"));

        Answer register = new Answer();
        // Registering needs a fresh backup-auth token from a passed SMS check.
        NcSecondaryAuth.registerDevice(smsToken(server.accounts), "my phone", register);
        assertTrue(register.await().toJsonString(), register.await().isSucceed());
        Answer devices = new Answer();
        NcSecondaryAuth.getDevices(devices);
        JSONObject device = devices.await().getData().getJSONArray("devices").getJSONObject(0);
        assertEquals(NcSecondaryAuth.getDeviceId(), device.getString("device_id"));
        assertEquals("my phone", device.getString("description"));

        // the device answers the service's challenge, twice (the nonce moves on)
        for (int i = 0; i < 2; i++) {
            Answer again = new Answer();
            NcSecondaryAuth.startSecondaryAuthAuthentication("gateway-app", again);
            sessionId = again.await().getData().getString("session_id");
            Answer needsDevice = new Answer();
            NcSecondaryAuth.finishSecondaryAuthAuthentication(sessionId, needsDevice);
            // Until the device answers, finishing hands back auth_type "9" and no token.
            assertEquals("9", needsDevice.await().getData().getString("auth_type"));
            Answer verified = new Answer();
            NcSecondaryAuth.authenticateDevice(sessionId, verified);
            assertTrue(verified.await().toJsonString(), verified.await().isSucceed());
            Answer token = new Answer();
            // After authenticateDevice, the same session finishes with a token.
            NcSecondaryAuth.finishSecondaryAuthAuthentication(sessionId, token);
            assertNotNull(token.await().getData().optString("token", null));
        }

        // With one device registered and the limit set to 1, the next registration is refused with
        // DEVICE_LIMIT_EXCEEDED, even after a passed SMS check.
        server.accounts.deviceLimit = 1;
        Answer full = new Answer();
        NcSecondaryAuth.registerDevice(smsToken(server.accounts), "second", full);
        assertEquals(AccountApi.DEVICE_LIMIT_EXCEEDED, full.await().getError().optInt("error"));

        Answer unregister = new Answer();
        NcSecondaryAuth.unregisterDevice(Collections.singletonList(NcSecondaryAuth.getDeviceId()), unregister);
        assertTrue(unregister.await().toJsonString(), unregister.await().isSucceed());
        assertEquals(0, server.accounts.deviceCount(user));
        // The limit is a field of the server object, so it is set back to 3 after the check.
        server.accounts.deviceLimit = 3;
    }

    @Test
    public void pushTokenIsRegisteredAndRemovedAndLogsReachTheServer() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        signIn(server, server.userFor("plaync", "push@example.com", "push"));

        Answer register = new Answer();
        NcPush.registerDeviceToken(new HashMap<String, Object>(), register);
        assertTrue(register.await().toJsonString(), register.await().isSucceed());
        String token = NcPush.getDeviceToken();
        // The server keeps push devices by app id and token, so the token can be looked up here
        // and found gone after unregistering.
        assertNotNull(server.accounts.pushDevice(SdkTestSupport.APP_ID, token));

        Answer unregister = new Answer();
        NcPush.unregisterDeviceToken(unregister);
        assertTrue(unregister.await().isSucceed());
        assertNull(server.accounts.pushDevice(SdkTestSupport.APP_ID, token));

        int before = server.getLogs().size();
        NcLogger.sendCustomLog("select_account", "login", "logout", null, null, null, null, true);
        // The custom log reaches the server in the background, so this waits up to two seconds for
        // a new entry.
        for (int i = 0; i < 200 && server.getLogs().size() == before; i++) {
            Thread.sleep(10);
        }
        JSONObject log = server.getLogs().get(server.getLogs().size() - 1);
        assertEquals("select_account", log.getString("name"));
        // The SDK fills in the device id on its own; the test checks only that it is not empty.
        assertFalse(log.getString("device_id").isEmpty());
    }
}
