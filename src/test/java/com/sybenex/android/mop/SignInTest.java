package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.android.mop.internal.LoginItemView;
import com.sybenex.mplayer.R;
import com.sybenex.stubs.api.ApiServer;

import java.util.Arrays;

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
        ApiServer.User user = server.userFor("google", GoogleSignInClient.LOCAL_ACCOUNT_ID, null);  // signed up before

        Answer login = new Answer();
        NcAuth.loginViaAuthProviderCode(activity, "google", login);
        assertTrue(login.await().toJsonString(), login.await().isSucceed());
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
        ApiServer.User user = server.userFor("facebook", LoginManager.LOCAL_USER_ID, null);  // signed up before

        Answer login = new Answer();
        NcAuth.loginViaAuthProviderCode(activity, "facebook", login);
        Intent facebookScreen = shadowOf(activity).getNextStartedActivity();
        assertNotNull(facebookScreen);
        Robolectric.buildActivity(NcActivity.class, facebookScreen).setup();

        assertEquals(user.userId, login.await().getData().optString("user_id"));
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

    /** The dialog fragment that the SDK shows in the activity under its tag. */
    private static View dialogShown(Activity activity, String tag) throws InterruptedException {
        for (int i = 0; i < 2000 && activity.getFragmentManager().findFragmentByTag(tag) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static LoginItemView loginItem(View view, String provider) {
        if (view instanceof LoginItemView && provider.equals(((LoginItemView) view).getProviderName())) {
            return (LoginItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LoginItemView found = loginItem(((ViewGroup) view).getChildAt(i), provider);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theLoginDialogSignsInWithTheProviderChosen() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        NcGoogleSdk.initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String userId = server.userFor("google", GoogleSignInClient.LOCAL_ACCOUNT_ID, null).userId;  // signed up before

        Answer login = new Answer();
        NcAuth.showLogin(activity, Arrays.asList("google", "facebook"), true, false, login);
        loginItem(dialogShown(activity, "nc_dialog_fragment_key"), "Google").getLayout().performClick();

        assertEquals(userId, login.await().getData().optString("user_id"));
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(),
                SdkTestSupport.answer(cb -> NcAuth.showLogin(null, Arrays.asList("google"), true, false, cb)).getError().optInt("error"));
    }

    /** With no account saved the simple login is the login dialog; the account it signs in is saved for one tap. */
    @Test
    public void theSimpleLoginSavesTheAccountSignedInForOneTap() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        NcGoogleSdk.initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String userId = server.userFor("google", GoogleSignInClient.LOCAL_ACCOUNT_ID, null).userId;  // signed up before
        Answer first = new Answer();
        NcAuth.showSimpleLogin(activity, Arrays.asList("google"), true, false, first);
        loginItem(dialogShown(activity, "nc_dialog_fragment_key"), "Google").getLayout().performClick();
        assertEquals(userId, first.await().getData().optString("user_id"));

        Answer again = new Answer();
        NcAuth.showSimpleLogin(activity, Arrays.asList("google"), true, false, again);
        ListView accounts = dialogShown(activity, NcSimpleLoginDialogFragment.NC_SIMPLE_LOGIN_DIALOG_FRAGMENT_KEY)
                .findViewById(R.id.simple_login_list_view);
        View row = accounts.getAdapter().getView(accounts.getHeaderViewsCount(), null, accounts);
        ((ViewGroup) row).getChildAt(0).performClick();
        assertEquals(userId, again.await().getData().optString("user_id"));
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
