/*
 * Walks the SDK's sign-in flows against the local API server: direct provider sign-ins, web
 * sign-in and sign-up pages, the guardian check for an under-age sign-up, the login dialogs, a web
 * login screen recreated mid-login, and a session the server has ended. Activities that the SDK
 * starts are caught through Robolectric shadows and then built by hand from the caught intent. Web
 * pages are completed by SdkTestSupport.loadPage with form data. Each result is read through
 * Answer.await. session() reads the current session string, which is empty once the user is signed
 * out. The helpers signUpUnderTheAgeLimit, dialogShown and loginItem carry a flow up to the dialog
 * or view that a test then taps.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.android.mop.internal.GuardianDialog;
import com.sybenex.android.mop.internal.LoginItemView;
import com.sybenex.android.mop.simpleauth.ui.NcSimpleAuthWebActivity;
import com.sybenex.android.mop.simpleauth.ui.NcSimpleAuthWebTrivetActivity;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.ui.dialog.DialogTestSupport;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.api.WebPages;

import java.time.LocalDate;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static String session() {
        // optString gives "" when the current session has no "session" value; the logout and
        // verify tests check for that empty string.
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
        // The Google client's local account id matches the user registered on the server, so the
        // sign-in finds that existing user rather than a new one.
        assertEquals(user.userId, login.await().getData().optString("user_id"));

        Answer accounts = new Answer();
        NcUser.getAssociatedAccountInfo(accounts);
        assertEquals("google", accounts.await().getData().getJSONArray("accounts").getJSONObject(0).getString("auth_provider_code"));

        Answer authn = new Answer();
        NcAuth.getAuthnToken("gateway-app", authn);
        // The server maps the issued token back to its user, so equality shows the token was made
        // for the signed-in user.
        assertEquals(user, server.takeAuthnToken(authn.await().getData().optString("authn_token")));

        // The session is kept before logout so it can be offered again to tokenLogin below.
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
        // The Facebook sign-in starts an activity instead of answering at once.
        // getNextStartedActivity takes that intent, and building NcActivity from it runs the
        // screen that completes the login.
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
        ActivityController<NcActivity> web = Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        web.recreate();  // a configuration change keeps the login going
        SdkTestSupport.loadPage(web.get().findViewById(R.id.webview), "login_name=web%40example.com");

        assertEquals(server.userFor("plaync", "web@example.com", null).userId, login.await().getData().optString("user_id"));
    }

    /**
     * Signs in a new user of the provider, born ten years ago, up to the guardian dialog that the
     * sign-up opens; the SDK has the provider pages' address that the app's configuration gives.
     */
    private static Dialog signUpUnderTheAgeLimit(String provider, Answer login) throws Exception {
        DialogTestSupport.configure();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NcAuth.loginViaAuthProviderCode(activity, provider, login);
        // The first provider page is loaded with no form data, after which the SDK starts the
        // sign-up page in a further activity, which the next line waits for.
        SdkTestSupport.loadPage(Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.webview), null);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity signUp = Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // LocalDate's text form is an ISO date, so the birth date sent is exactly ten years before
        // today.
        SdkTestSupport.loadPage(signUp.findViewById(R.id.webview), "birth_date=" + LocalDate.now().minusYears(10) + "&terms=agree");
        // The sign-up ends by showing the guardian dialog, which the tests then drive.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GuardianDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** A new LINE user under the age limit signs up with the guardian's consent, given by the code mailed to the guardian. */
    @Test
    public void aSignUpUnderTheAgeLimitNeedsTheGuardiansConsentByEmail() throws Exception {
        Answer login = new Answer();
        Dialog guardian = signUpUnderTheAgeLimit("line", login);
        ApiServer server = ApiServer.get();
        // Choosing the under-age button leads to the guardian email and code fields.
        guardian.findViewById(R.id.btn_guardian_under_age).performClick();
        ((EditText) guardian.findViewById(R.id.ed_guardian_email)).setText("parent@example.com");
        guardian.findViewById(R.id.btn_guardian_send_email).performClick();
        EditText codeField = guardian.findViewById(R.id.ed_guardian_code);
        waitUntil(codeField::isEnabled);  // once the email is sent
        // The server's mailbox holds the code sent to each address.
        String code = server.signUps.mailbox.get("parent@example.com");
        // A six-digit code that never matches: "111111" if the mailed code is "000000", otherwise
        // "000000".
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        guardian.findViewById(R.id.btn_guardian_confirm).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != guardian);  // a code that doesn't match: try again
        // Confirming the alert returns to the guardian dialog, where the correct code is then
        // entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_guardian_alert_confirm).performClick();
        codeField.setText(code);
        guardian.findViewById(R.id.btn_guardian_confirm).performClick();

        NcResult result = login.await();
        // The user the server holds for the LINE subject must be the one signed in, once the
        // guardian code matched.
        assertEquals(result.toJsonString(), server.userFor("line", WebPages.LOCAL_SUBJECT, null).userId, result.getData().optString("user_id"));
    }

    /** The birth date that the sign-up page was given doesn't meet the age limit, whatever the user answers. */
    @Test
    public void claimingToMeetTheAgeLimitIsRefusedForABirthDateUnderIt() throws Exception {
        Answer login = new Answer();
        Dialog guardian = signUpUnderTheAgeLimit("twitter", login);
        guardian.findViewById(R.id.btn_guardian_more_than_age).performClick();

        // The claim of meeting the age limit ends the login with an error and closes the guardian
        // dialog.
        assertTrue(login.await().hasError());
        assertFalse(guardian.isShowing());
    }

    /** The dialog fragment that the SDK shows in the activity under its tag. */
    private static View dialogShown(Activity activity, String tag) throws InterruptedException {
        // Polls up to 2000 times, about twenty seconds. Each pass idles the main looper so the
        // pending fragment transaction runs. If the fragment never appears, the cast below throws
        // a NullPointerException.
        for (int i = 0; i < 2000 && activity.getFragmentManager().findFragmentByTag(tag) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The decor view is the root of the dialog's window, so loginItem can search every view in
        // it.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static LoginItemView loginItem(View view, String provider) {
        // A depth-first search that matches the display name exactly, as "Google" and not the
        // provider code "google". It returns null when no item matches.
        if (view instanceof LoginItemView && provider.equals(((LoginItemView) view).getProviderName())) {
            return (LoginItemView) view;
        }
        // The instanceof check in the loop condition skips leaf views, which have no children.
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
        // "nc_dialog_fragment_key" is the tag the login dialog fragment is shown under.
        loginItem(dialogShown(activity, "nc_dialog_fragment_key"), "Google").getLayout().performClick();

        assertEquals(userId, login.await().getData().optString("user_id"));
        // With a null activity, showLogin answers INVALID_PARAMETER; SdkTestSupport.answer runs
        // the call and waits for its result.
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
        // No account is saved yet, so the simple login shows the login dialog, and the account
        // signed in there is saved.
        loginItem(dialogShown(activity, "nc_dialog_fragment_key"), "Google").getLayout().performClick();
        assertEquals(userId, first.await().getData().optString("user_id"));

        Answer again = new Answer();
        NcAuth.showSimpleLogin(activity, Arrays.asList("google"), true, false, again);
        // The second call finds the saved account, so the simple login list is shown under its own
        // fragment key.
        ListView accounts = dialogShown(activity, NcSimpleLoginDialogFragment.NC_SIMPLE_LOGIN_DIALOG_FRAGMENT_KEY)
                .findViewById(R.id.simple_login_list_view);
        // Position getHeaderViewsCount is the first account row after any header views. getView
        // builds it straight from the adapter, and a click on its first child signs in.
        View row = accounts.getAdapter().getView(accounts.getHeaderViewsCount(), null, accounts);
        ((ViewGroup) row).getChildAt(0).performClick();
        assertEquals(userId, again.await().getData().optString("user_id"));
    }

    // Recreated by a configuration change, the SDK's web login screen opens no second web page and
    // still answers the login with the web page's result, here a cancel.
    @Test
    public void theSimpleAuthWebLoginOutlivesAConfigurationChange() throws Exception {
        SdkTestSupport.initializeSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer login = new Answer();
        // The web login first starts the trivet activity, which then starts the page activity.
        SimpleAuthManager.get().showLoginWebView(activity, login, MetaData.get());
        ActivityController<NcSimpleAuthWebTrivetActivity> trivet =
                Robolectric.buildActivity(NcSimpleAuthWebTrivetActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Intent page = shadowOf(trivet.get()).getNextStartedActivity();
        assertNotNull(page);

        trivet.recreate();
        // Once recreated, the trivet starts nothing, so no second web page opens.
        assertNull(shadowOf(trivet.get()).getNextStartedActivity());
        Activity web = Robolectric.buildActivity(NcSimpleAuthWebActivity.class, page).setup().get();
        // Back on the web page sets a cancel result, which receiveResult hands to the trivet as if
        // the page had returned it.
        web.onBackPressed();
        shadowOf(trivet.get()).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        JSONObject error = login.await().getError();
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), error.optInt("error"));
        // A message that names no onDestroy shows that the answer is the page's cancel and not an
        // error raised as the first trivet instance was destroyed.
        assertFalse(error.optString("message"), error.optString("message").contains("onDestroy"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSignsTheUserOut() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        Answer login = new Answer();
        NcAuth.tokenLogin(null, server.newAuthnToken(server.userFor("plaync", "gone@example.com", "gone")), login);
        // Waiting on the answer makes sure the sign-in has finished before the server ends its
        // session.
        login.await();
        server.endSession(session());

        Answer verify = new Answer();
        NcAuth.verifySession(verify);
        // verifySession reports the server's INVALID_SESSION code and clears the local session
        // too.
        assertEquals(ApiServer.INVALID_SESSION, verify.await().getError().optInt("error"));
        assertEquals("", session());
    }

}
