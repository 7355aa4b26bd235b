/*
 * Robolectric tests that drive LoginActivity through each way in (Google, Facebook, Apple, a
 * handed-over authn token, and the NCS device-registration flow) and check where each one ends:
 * GateActivity started, account data in PreferenceUtil, a push device on the ApiServer, and the
 * user online on the StandInGateway. setUp takes the server from DialogTestSupport.configure and
 * the gateway from TestApp. tearDown puts back the two account settings the NCS tests change and
 * signs out, so no sign-in carries into the next test. Results arrive asynchronously, so every
 * check polls through waitUntil, either directly or through the nextStarted, shown and smsCode
 * helpers. The NCS tests all start through signInNcs, which stores the region before LoginActivity
 * opens.
 */
package com.sybenex.mplayer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.sybenex.android.mop.NcActivity;
import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.NcPush;
import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.ui.dialog.DialogTestSupport;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.Region;
import com.sybenex.mplayer.ui.dialog.AliasInputDialog;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog;
import com.sybenex.mplayer.ui.dialog.ConfirmDialog;
import com.sybenex.mplayer.ui.dialog.DeviceDeleteDialog;
import com.sybenex.mplayer.ui.dialog.PhoneAuthCodeConfirmDialog;
import com.sybenex.mplayer.ui.dialog.WebViewDialog;
import com.sybenex.yetisdk.YetiClient;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.api.WebPages;
import com.sybenex.stubs.gateway.StandInGateway;

import java.net.URLEncoder;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each sign-in job from the login screen, against the stand-in API server and gateway. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInGateway gate;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server is the one the app is pointed at, and each test adds its users to it
        // through userFor.
        server = DialogTestSupport.configure();
        gate = TestApp.gateway;
    }

    /** Signs out as the app does, and the device's Google account is signed in again, as at the start. */
    @After
    public void tearDown() {
        // Puts back the values the NCS tests raise (backupAuthLevel "all", deviceLimit 1), so
        // whatever a test set, these hold again after it.
        server.accounts.backupAuthLevel = "mobile";
        server.accounts.deviceLimit = 3;
        DialogTestSupport.signOut();
    }

    private static Dialog openLoginDialog(Activity activity) {
        // Clicks the login button only once the container is shown; the dialog that click opens is
        // then the latest one ShadowDialog recorded.
        waitUntil(() -> activity.findViewById(R.id.container).isShown());
        activity.findViewById(R.id.btn_login).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Intent nextStarted(Activity activity) {
        // The one-element array lets the lambda keep the intent; getNextStartedActivity removes it
        // from Robolectric's queue, so the value must be saved from the same call that found it
        // non-null.
        Intent[] next = {null};
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void googleSignInRegistersThePushTokenLogsIntoTheGatewayAndOpensTheLobby() throws Exception {
        server.userFor("google", GoogleSignInClient.LOCAL_ACCOUNT_ID, null);  // the device's account signed up before
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        openLoginDialog(activity).findViewById(R.id.btn_login_google).performClick();

        // A returning user goes straight from the provider button to GateActivity, with no sign-up
        // screen in between.
        Intent lobby = nextStarted(activity);
        assertEquals(GateActivity.class.getName(), lobby.getComponent().getClassName());
        assertEquals("google", PreferenceUtil.getAccountData().getProvider().getValue());
        // Push registration completes on its own, after the lobby has started, so it is polled
        // rather than asserted once.
        waitUntil(() -> server.accounts.pushDevice(SdkTestSupport.APP_ID, NcPush.getDeviceToken()) != null);
        assertTrue(gate.isOnline(PreferenceUtil.getAccountData().getUserId()));
        // LoginActivity finishes itself once it has handed over to the lobby.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookSignInRunsThroughTheSdksFacebookScreenToTheLobby() throws Exception {
        ApiServer.User user = server.userFor("facebook", LoginManager.LOCAL_USER_ID, null);  // signed up before
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        openLoginDialog(activity).findViewById(R.id.btn_login_facebook).performClick();
        // Robolectric records a started activity but never runs it, so the test builds NcActivity
        // from the recorded intent; its setup carries out the Facebook step and the flow returns
        // to LoginActivity.
        Robolectric.buildActivity(NcActivity.class, nextStarted(activity)).setup();

        // The first nextStarted call already consumed NcActivity's intent, so this call sees the
        // lobby's.
        assertEquals(GateActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(user.userId, PreferenceUtil.getAccountData().getUserId());
    }

    /** The Apple account is new to the service: the provider's page, then the sign-up page. */
    @Test
    public void appleSignInOfANewUserRunsThroughTheProvidersPageAndSignUpToTheLobby() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        openLoginDialog(activity).findViewById(R.id.btn_login_apple).performClick();
        // The provider's page is loaded with no form data; finishing it makes LoginActivity start
        // a second NcActivity for sign-up.
        Activity web = Robolectric.buildActivity(NcActivity.class, nextStarted(activity)).setup().get();
        SdkTestSupport.loadPage(web.findViewById(R.id.webview), null);
        Activity signUp = Robolectric.buildActivity(NcActivity.class, nextStarted(activity)).setup().get();
        // The sign-up page is loaded with its birth-date and terms fields filled in, which
        // completes the new account.
        SdkTestSupport.loadPage(signUp.findViewById(R.id.webview), "birth_date=2000-01-01&terms=agree");

        assertEquals(GateActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Calling userFor after the flow, with the same provider and subject, yields the account
        // the sign-up created, whose id and name the app must have stored.
        ApiServer.User user = server.userFor("appleid", WebPages.LOCAL_SUBJECT, null);
        assertEquals(user.userId, PreferenceUtil.getAccountData().getUserId());
        assertEquals(user.userName, PreferenceUtil.getAccountData().getExternalName());
    }

    @Test
    public void anAuthnTokenHandedOverSignsInWithoutTheLoginScreen() throws Exception {
        // Here the sign-in arrives entirely through the intent extras "authn_token" and
        // "provider_code", so no login dialog is opened.
        ApiServer.User user = server.userFor("plaync", "token@example.com", "token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("authn_token", server.newAuthnToken(user)).putExtra("provider_code", "plaync");
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertEquals(GateActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(user.userId, PreferenceUtil.getAccountData().getUserId());
        assertEquals("plaync", PreferenceUtil.getAccountData().getProvider().getValue());
    }

    /** LoginActivity started with a token for an NCS user, as the token sign-in does. */
    private Activity signInNcs(ApiServer.User user) throws Exception {
        // The region is stored before configure runs again, so the reconfigured app reads NCS.
        PreferenceUtil.putUserRegion(Region.NCS);
        DialogTestSupport.configure();  // the app started again, the NCS region stored
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("authn_token", server.newAuthnToken(user)).putExtra("provider_code", "plaync");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Both checks are needed: the latest dialog has to be of the type and still showing, so a
        // dismissed dialog of the same type is not returned.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Waits for the code dialog and an SMS other than the last one, and returns the code sent. */
    private String smsCode(String lastSms) {
        shown(PhoneAuthCodeConfirmDialog.class);
        // Comparing with the SMS seen before the request makes a second round ignore the first
        // round's code.
        waitUntil(() -> server.accounts.lastSms() != null && !server.accounts.lastSms().equals(lastSms));
        long sent = System.currentTimeMillis();
        // waitUntil serves here as a plain pause, looping until more than 300 ms have passed since
        // the SMS was seen.
        waitUntil(() -> System.currentTimeMillis() - sent > 300);  // the answer with its session reaches the app
        // The code is the text after the first ": ", so a message ending in ": 123456" yields
        // "123456".
        return server.accounts.lastSms().substring(server.accounts.lastSms().indexOf(": ") + 2);
    }

    private static void enterSmsCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.txt_phone_auth_code)).setText(code);
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void anNcsUserAtTheDeviceLimitDeletesADeviceByPhoneAndRegistersThisOne() throws Exception {
        ApiServer.User user = server.userFor("plaync", "ncs@example.com", "ncs");
        // A phone on file, backupAuthLevel "all", a limit of one device and one device already
        // registered put this user at the limit before sign-in.
        server.accounts.setPhone(user, "+821000000002");
        server.accounts.backupAuthLevel = "all";
        server.accounts.deviceLimit = 1;
        server.accounts.addDevice(user, "old phone");
        Activity activity = signInNcs(user);

        // The last SMS is read before the alert is confirmed, so smsCode waits for the one this
        // request sends.
        String sms = server.accounts.lastSms();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();
        enterSmsCode(shown(PhoneAuthCodeConfirmDialog.class), smsCode(sms));
        DeviceDeleteDialog delete = shown(DeviceDeleteDialog.class);
        ListView list = delete.findViewById(R.id.list_device_delete);
        // The row at adapter position 1 is built directly from the adapter, and its delete control
        // is clicked without any layout pass.
        list.getAdapter().getView(1, null, list).findViewById(R.id.txt_device_delete_item_delete).performClick();
        shown(ConfirmDialog.class).findViewById(R.id.btn_positive).performClick();
        // The confirmed delete removes the old phone, leaving the user with no devices.
        assertEquals(0, server.accounts.deviceCount(user));

        // A second phone check follows, this time to register this device, so the last SMS is
        // captured again.
        sms = server.accounts.lastSms();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();
        enterSmsCode(shown(PhoneAuthCodeConfirmDialog.class), smsCode(sms));
        AliasInputDialog alias = shown(AliasInputDialog.class);
        ((EditText) alias.findViewById(R.id.txt_device_alias)).setText("new phone");
        alias.findViewById(R.id.btn_positive).performClick();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();

        assertEquals(GateActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Only the newly named device remains: the old one was deleted and this one was added.
        assertEquals(1, server.accounts.deviceCount(user));
    }

    @Test
    public void withNoPhoneOnFileTheRegisterPageOpensInTheWebView() throws Exception {
        ApiServer.User user = server.userFor("plaync", "nophone@example.com", "nophone");
        // This user has no phone set, so confirming the alert opens the register page rather than
        // an SMS code.
        signInNcs(user);

        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();
        WebViewDialog page = shown(WebViewDialog.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page must go through the SSO login and end with the URL-encoded backup-auth web URL
        // as its return_url.
        assertTrue(url, url.contains("/login/sso?") && url.endsWith("return_url=" + URLEncoder.encode(Environment2.getBackupAuthWebUrl(), "UTF-8")));
    }

    @Test
    public void cancellingDeviceRegistrationSignsOutToTheLoginScreen() throws Exception {
        ApiServer.User user = server.userFor("plaync", "cancel@example.com", "cancel");
        Activity activity = signInNcs(user);
        // Waits until the gateway login has finished, so the cancel below has to undo it.
        waitUntil(() -> gate.isOnline(user.userId));

        // The negative button declines registering the device.
        shown(CommonAlertDialog.class).findViewById(R.id.btn_negative).performClick();
        waitUntil(() -> activity.findViewById(R.id.container).isShown());
        // Every part of the sign-in must be undone: the NcAuth session, the stored account, the
        // push device and the gateway login.
        assertEquals("", NcAuth.getCurrentSession().optString("session"));
        assertNull(PreferenceUtil.getAccountData());
        assertNull(server.accounts.pushDevice(SdkTestSupport.APP_ID, NcPush.getDeviceToken()));
        assertFalse(YetiClient.isLoggedIn());
    }

    /** A wrong SMS code and an empty device name each show their message, and the flow waits. */
    @Test
    public void aWrongSmsCodeAndAnEmptyDeviceNameGoNoFurther() throws Exception {
        ApiServer.User user = server.userFor("plaync", "typo@example.com", "typo");
        server.accounts.setPhone(user, "+821000000003");
        server.accounts.backupAuthLevel = "all";
        signInNcs(user);

        String sms = server.accounts.lastSms();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();
        String code = smsCode(sms);
        PhoneAuthCodeConfirmDialog codeDialog = shown(PhoneAuthCodeConfirmDialog.class);
        // Picks a code that surely differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        enterSmsCode(codeDialog, code.equals("000000") ? "111111" : "000000");
        CommonErrorDialog unmatched = shown(CommonErrorDialog.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phone_auth_sms_code_unmatched_content),
                ((TextView) unmatched.findViewById(R.id.content_txt)).getText().toString());
        // The error is shown over the code dialog, which stays open so the code can be typed
        // again.
        assertTrue(codeDialog.isShowing());

        unmatched.findViewById(R.id.btn_positive).performClick();
        enterSmsCode(codeDialog, code);
        AliasInputDialog alias = shown(AliasInputDialog.class);
        ((EditText) alias.findViewById(R.id.txt_device_alias)).setText("  ");
        alias.findViewById(R.id.btn_positive).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.backup_auth_device_alias_min_1), ShadowToast.getTextOfLatestToast());
        assertTrue(alias.isShowing());
        assertEquals(0, server.accounts.deviceCount(user));
    }
}
