package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.mplayer.R;
import com.sybenex.stubs.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static String session() {
        return NcAuth.getCurrentSession().optString("session");
    }

    @Test
    public void googleSignInGivesASessionItsAccountsAnAuthnTokenForAnotherAppAndLogsOut() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        NcGoogleSdk.initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Answer login = new Answer();
        NcAuth.loginViaAuthProviderCode(activity, "google", login);
        assertTrue(login.await().toJsonString(), login.await().isSucceed());
        ApiServer.User user = server.userFor("google", GoogleSignInClient.LOCAL_ACCOUNT_ID, null);
        assertEquals(user.userId, login.await().getData().optString("user_id"));

        Answer accounts = new Answer();
        NcUser.getAssociatedAccountInfo(accounts);
        assertEquals("google", accounts.await().getData().getJSONArray("accounts").getJSONObject(0).getString("auth_provider_code"));

        Answer authn = new Answer();
        NcAuth.getAuthnToken("gateway-app", authn);
        assertEquals(user, server.takeAuthnToken(authn.await().getData().optString("authn_token")));

        String session = session();
        Answer logout = new Answer();
        NcAuth.logout(logout);
        assertTrue(logout.await().isSucceed());
        assertEquals("", session());
        // the server has ended the session too
        Answer stale = new Answer();
        NcAuth.tokenLogin(null, session, stale);
        assertFalse(stale.await().isSucceed());
    }

    @Test
    public void facebookSignInRunsThroughTheSdksFacebookScreen() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        NcFacebookSdk.initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Answer login = new Answer();
        NcAuth.loginViaAuthProviderCode(activity, "facebook", login);
        Intent facebookScreen = shadowOf(activity).getNextStartedActivity();
        assertNotNull(facebookScreen);
        Robolectric.buildActivity(NcActivity.class, facebookScreen).setup();

        assertEquals(server.userFor("facebook", LoginManager.LOCAL_USER_ID, null).userId,
                login.await().getData().optString("user_id"));
    }

    @Test
    public void playncWebSignInSignsInTheUserThatThePagesFormNames() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Answer login = new Answer();
        NcAuth.loginViaAuthProviderCode(activity, "plaync", login);
        Activity web = Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        SdkTestSupport.loadPage(web.findViewById(R.id.webview), "login_name=web%40example.com");

        assertEquals(server.userFor("plaync", "web@example.com", null).userId, login.await().getData().optString("user_id"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSignsTheUserOut() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        Answer login = new Answer();
        NcAuth.tokenLogin(null, server.newAuthnToken(server.userFor("plaync", "gone@example.com", "gone")), login);
        login.await();
        server.endSession(session());

        Answer verify = new Answer();
        NcAuth.verifySession(verify);
        assertEquals(ApiServer.INVALID_SESSION, verify.await().getError().optInt("error"));
        assertEquals("", session());
    }

}
