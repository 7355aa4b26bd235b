package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.stubs.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkCoreTest {

    @Test
    public void callsBeforeInitializeFailAndAfterItReachTheServer() throws Exception {
        SdkTestSupport.resetSdk();
        Answer early = new Answer();
        NcAuth.verifySession(early);
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(), early.await().getError().optInt("error"));

        ApiServer server = SdkTestSupport.initializeSdk();
        String token = server.newAuthnToken(server.userFor("plaync", "core@example.com", "core"));
        Answer login = new Answer();
        NcAuth.tokenLogin(null, token, login);
        assertEquals("core@example.com", login.await().getData().optString("login_name"));

        Answer verify = new Answer();
        NcAuth.verifySession(verify);
        NcResult result = verify.await();
        assertTrue(result.isSucceed());
        assertEquals(login.await().getData().optString("user_id"), result.getData().optString("user_id"));
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheRequestSentAgain() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        Answer login = new Answer();
        NcAuth.tokenLogin(null, server.newAuthnToken(server.userFor("plaync", "renew@example.com", "renew")), login);
        login.await();
        String session = NcAuth.getCurrentSession().optString("session");
        server.expireSession(session);

        Answer verify = new Answer();
        NcAuth.verifySession(verify);
        assertEquals("renew@example.com", verify.await().getData().optString("login_name"));
        assertNotEquals(session, NcAuth.getCurrentSession().optString("session"));
    }

    @Test
    public void serverAndNetworkErrorsReachTheCallbackUnderTheCallsDomain() throws Exception {
        SdkTestSupport.initializeSdk();
        Answer refused = new Answer();
        NcAuth.tokenLogin(null, "not-a-token", refused);
        NcResult result = refused.await();
        assertFalse(result.isSucceed());
        assertEquals(ApiServer.INVALID_TOKEN, result.getError().optInt("error"));
        assertEquals(NcDomain.NcAuth_TokenLogin.getCode(), result.getError().optInt("domain"));

        NcEnvironment.get().setApiUrl("http://127.0.0.1:1");
        try {
            Answer unreachable = new Answer();
            NcAuth.tokenLogin(null, "any", unreachable);
            assertEquals(NcError.Error.NETWORK_NO_CONNECTION.getErrorCode(), unreachable.await().getError().optInt("error"));
        } finally {
            NcEnvironment.get().setApiUrl(null);
        }
    }
}
