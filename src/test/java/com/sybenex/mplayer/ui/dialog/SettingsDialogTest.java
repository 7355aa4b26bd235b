/*
 * Tests each part of SettingsDialog opened from the lobby. Each test runs configure, signs in with
 * the device's Google account and opens a lobby, and open taps the lobby's settings button and
 * waits for a new SettingsDialog. The tests check account, resolution and audio settings reaching
 * the gateway, push options stored for the device token, the page each button loads, a gallery
 * picture uploaded from the inquiry page, the update row, sign-out, and device management after a
 * region change. tearDown sets the service status back to 0 and signs out.
 */
package com.sybenex.mplayer.ui.dialog;

import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.shown;
import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.NcPush;
import com.sybenex.android.mop.SdkTestSupport;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.Region;
import com.sybenex.mplayer.ui.activity.GateActivity;
import com.sybenex.mplayer.ui.activity.LoginActivity;
import com.sybenex.stubs.api.ApiServer;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Each job of the settings dialog, opened from the lobby, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    private ApiServer server;
    private Activity lobby;

    @Before
    public void setUp() throws Exception {
        server = DialogTestSupport.configure();
        lobby = Robolectric.buildActivity(GateActivity.class, DialogTestSupport.signIn()).setup().get();
    }

    @After
    public void tearDown() {
        // Sets back the service status that the update-row test changes to 4, before signing out.
        Environment2.setServiceStatus(0);
        DialogTestSupport.signOut();
    }

    private SettingsDialog open() {
        // Each call taps the button again and returns a new dialog, so a test that opens twice
        // checks the second one.
        lobby.findViewById(R.id.btn_gate_settings).performClick();
        return shown(SettingsDialog.class);
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountResolutionAndSoundReachTheGateway() {
        SettingsDialog settings = open();
        // The displayed name is "Local Player".
        assertEquals("Local Player", text(settings, R.id.txt_settings_account_name));  // the name in the Google account's token

        settings.findViewById(R.id.btn_settings_resolution).performClick();
        shown(ResolutionDialog.class).findViewById(R.id.txt_dialog_resolution_low).performClick();
        ((Switch) settings.findViewById(R.id.switch_settings_audio)).setChecked(false);

        assertEquals(lobby.getString(R.string.word_resolution_low), text(settings, R.id.txt_settings_resolution));
        String user = PreferenceUtil.getAccountData().getUserId();
        // The upload is asynchronous, so the wait is for the gateway's stored app data to equal
        // this exact JSON, with low resolution stored as 3 and audio off as 0; the preferences are
        // checked after.
        waitUntil(() -> "{\"data\":{\"resolution\":3,\"enable_audio_track\":0}}".equals(TestApp.gateway.getAppData(user)));
        assertEquals(3, PreferenceUtil.getResolution());
        assertFalse(PreferenceUtil.getEnableAudio());
    }

    @Test
    public void pushSettingsShowTheTokensOptionsAndChangeThem() throws Exception {
        SettingsDialog settings = open();
        settings.findViewById(R.id.btn_settings_push).performClick();
        PushSettingsDialog push = shown(PushSettingsDialog.class);
        // Defaults: push on, night push off.
        assertTrue(((Switch) push.findViewById(R.id.switch_push_settings_push)).isChecked());
        assertFalse(((Switch) push.findViewById(R.id.switch_push_settings_night)).isChecked());

        ((Switch) push.findViewById(R.id.switch_push_settings_night)).setChecked(true);
        // Once the preference flips, the server's record for this app's push device token must
        // hold night_push_enable 1.
        waitUntil(PreferenceUtil::getNightPushEnable);
        assertEquals(1, server.accounts.pushDevice(SdkTestSupport.APP_ID, NcPush.getDeviceToken()).getInt("night_push_enable"));
    }

    @Test
    public void eachPageOpensItsOwnAddress() throws Exception {
        SettingsDialog settings = open();
        // The two arrays pair by index; each page is dismissed so the next shown() waits for a new
        // WebViewDialog.
        int[] buttons = {R.id.btn_settings_faq, R.id.btn_settings_license, R.id.btn_settings_eula, R.id.btn_settings_privacy, R.id.btn_settings_notice};
        String[] pages = {Environment2.getFaqWebUrl(), Environment2.getOpenSourceLicenseWebUrl(), Environment2.getTermsUrl(),
                Environment2.getPrivacyUrl(), Environment2.getNoticeWebUrl()};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            WebViewDialog page = shown(WebViewDialog.class);
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
            page.dismiss();
        }

        // Unlike the pages above, the inquiry page is opened through the server's SSO entry, with
        // the CS page as encoded return_url.
        settings.findViewById(R.id.btn_settings_inquiry).performClick();
        String inquiry = shadowOf((WebView) shown(WebViewDialog.class).findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(inquiry, inquiry.startsWith(server.url() + "/login/sso?"));
        assertTrue(inquiry, inquiry.endsWith("return_url=" + URLEncoder.encode(Environment2.getCsWebUrl(), "UTF-8")));
    }

    @Test
    public void theInquiryPagesPictureIsPickedFromTheGalleryAndUploaded() throws Exception {
        // The read permission is granted before the dialog opens, so the pick below runs with it
        // already held.
        shadowOf(lobby.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsDialog settings = open();
        settings.findViewById(R.id.btn_settings_inquiry).performClick();
        WebView web = shown(WebViewDialog.class).findViewById(R.id.webview);

        // the page that the SSO entry leads to, and its link to attach a picture
        String html = new Scanner(new URL(Environment2.getCsWebUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher attach = Pattern.compile("href=\"(ncmop://open_finder[^\"]*)\"").matcher(html);
        assertTrue(html, attach.find());
        // Handling that link returns true and starts an activity for result with ACTION_PICK.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, attach.group(1)));
        ShadowActivity.IntentForResult pick = shadowOf(lobby).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picture = new File(lobby.getCacheDir(), "screen.png");
        // A few bytes are written to screen.png in the cache and returned as the picked Uri; the
        // upload result reaches the page as a javascript: call carrying attachment_filename
        // "screen.png".
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(lobby).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:setUploadedFileInfo("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"attachment_filename\":\"screen.png\""));
    }

    @Test
    public void theUpdateRowShowsWhenTheServiceAsksAndOpensTheStore() {
        // With the default status the update row is GONE.
        assertEquals(View.GONE, open().findViewById(R.id.txt_settings_update).getVisibility());

        // Status 4 makes a newly opened dialog show the update row, which opens the market page
        // for the app's own package.
        Environment2.setServiceStatus(4);
        SettingsDialog settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.txt_settings_update).getVisibility());
        settings.findViewById(R.id.txt_settings_update).performClick();
        assertEquals("market://details?id=" + lobby.getPackageName(), shadowOf(lobby).getNextStartedActivity().getDataString());
    }

    @Test
    public void signingOutReturnsToTheLoginScreen() {
        // After the confirmation the lobby finishes, LoginActivity is started, the session string
        // is empty and the stored account data is null.
        open().findViewById(R.id.txt_settings_logout).performClick();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();

        waitUntil(lobby::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", NcAuth.getCurrentSession().optString("session"));
        assertNull(PreferenceUtil.getAccountData());
    }

    @Test
    public void devicesAreManagedByRegion() {
        SettingsDialog settings = open();
        // In the default region the device-register button is hidden, and the security-code and
        // agent-device buttons open their dialogs.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_settings_device_register).getVisibility());
        settings.findViewById(R.id.btn_settings_security_code).performClick();
        shown(SecurityCodeDialog.class).dismiss();
        settings.findViewById(R.id.btn_settings_agent_device).performClick();
        shown(AgentDeviceManageDialog.class).dismiss();

        // An extra device "tablet" is added to the Google user, and the region is switched to NCS
        // in both preferences and Environment2 before settings are reopened.
        server.accounts.addDevice(server.userFor("google", GoogleSignInClient.LOCAL_ACCOUNT_ID, null), "tablet");
        PreferenceUtil.putUserRegion(Region.NCS);
        Environment2.INSTANCE.setRegion(Region.NCS);
        settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.layout_category_security).getVisibility());
        // Effectively final copy for the lambda, because settings is reassigned; the register row
        // shows only after the device data loads, hence the wait.
        SettingsDialog ncs = settings;
        waitUntil(() -> ncs.findViewById(R.id.txt_settings_device_register).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.btn_settings_device_register).performClick();
        shown(DeviceManageDialog.class);
    }
}
