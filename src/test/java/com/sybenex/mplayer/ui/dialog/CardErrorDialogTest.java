/*
 * Tests the error dialogs GateActivity shows when a game start is refused or the gateway ends the
 * session, plus WebViewDialog's link handling. Each test runs configure, signs in a fresh user and
 * opens a lobby, which lobby() returns only after YetiClient has registered its session listener.
 * RefusedGame pairs a PC agent that owns a single game through a security code. For every refusal
 * value it rebuilds the lobby, taps start on its only card and returns the CommonErrorDialog;
 * pageOf then taps the dialog's negative button and reads the URL the WebViewDialog loads.
 * tearDown signs out, so the next test starts signed out.
 */
package com.sybenex.mplayer.ui.dialog;

import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.shown;
import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.TestApp;
import com.sybenex.mplayer.common.DeviceIdWhitelist;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.ui.activity.GateActivity;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.gateway.StandInGateway;
import com.sybenex.yetisdk.ErrorData2;
import com.sybenex.yetisdk.MessageListener;
import com.sybenex.yetisdk.YetiClient;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CommonErrorDialog's dialogs where the lobby meets their errors (a game's refused start, the
 * gateway signing the user out) and the web-view dialog's pages and links, for a new user each,
 * against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class CardErrorDialogTest {
    private ApiServer server;
    /**
     * Replaced whenever a test rebuilds GateActivity, so getNextStartedActivity is always read
     * from the newest lobby.
     */
    private Activity lobby;

    @Before
    public void setUp() throws Exception {
        server = DialogTestSupport.configure();
        lobby = lobby(DialogTestSupport.signInNewUser(server));
    }

    /**
     * The lobby once its session check has registered it for the gateway's sign-outs; until then
     * they reach the listener an earlier lobby registered (SessionBaseActivity.verifySession).
     */
    private static Activity lobby(Intent intent) throws Exception {
        // YetiClient.sessionListener is a static field read by reflection; the value before
        // building is kept so the wait below can spot a change of identity.
        Field listener = YetiClient.class.getDeclaredField("sessionListener");
        listener.setAccessible(true);
        Object before = listener.get(null);
        Activity lobby = Robolectric.buildActivity(GateActivity.class, intent).setup().get();
        waitUntil(() -> {
            try {
                return listener.get(null) != before;
            } catch (IllegalAccessException e) {
                // Wraps the checked exception so the lambda fits BooleanSupplier; setAccessible
                // above means it is not expected.
                throw new AssertionError(e);
            }
        });
        return lobby;
    }

    @After
    public void tearDown() {
        DialogTestSupport.signOut();
    }

    /** A PC with one game is paired; each start opens the lobby and meets the refusal on its card. */
    private class RefusedGame {
        final StandInGateway.Game game = new StandInGateway.Game(DeviceIdWhitelist.instance.getDeviceIds().get(0), "lin2", "C1", 7);

        RefusedGame() {
            // One-element array so the anonymous listener can write back; it ends up holding
            // either the code string or an ErrorData2, and in the ErrorData2 case the String cast
            // below throws and fails the test.
            Object[] code = {null};
            YetiClient.getSecurityCodeDefault(new MessageListener() {
                @Override
                public void handleMessage(JSONObject message) {
                    code[0] = message.optString("SecurityCode");
                }

                @Override
                public void handleEvent(ErrorData2 error) {
                    code[0] = error;
                }
            });
            waitUntil(() -> code[0] != null);
            TestApp.gateway.registerAgent((String) code[0], "PC-1", game);
            // Adds the landscape qualifier to the current configuration, which applies to the
            // lobbies built after this in start.
            RuntimeEnvironment.setQualifiers("+land");
        }

        CommonErrorDialog start(int refusal) {
            // Set before the lobby is rebuilt so the start tap below meets this refusal.
            game.refusal = refusal;
            // A new GateActivity from the previous lobby's intent; reassigning the field makes the
            // next-started-activity checks read this lobby.
            lobby = Robolectric.buildActivity(GateActivity.class, lobby.getIntent()).setup().get();
            LinearLayout cards = lobby.findViewById(R.id.layout_gate_cards);
            // The paired PC has one game, so the wait is for exactly one card.
            waitUntil(() -> cards.getChildCount() == 1);
            cards.getChildAt(0).findViewById(R.id.view_gate_game_start).performClick();
            return shown(CommonErrorDialog.class);
        }

        String pageOf(int refusal) {
            start(refusal).findViewById(R.id.btn_negative).performClick();
            return shadowOf((WebView) shown(WebViewDialog.class).findViewById(R.id.webview)).getLastLoadedUrl();
        }
    }

    @Test
    public void aPurchaseTicketRefusalOpensTheTicketPageSignedInThroughSso() throws Exception {
        // Refusal 401 leads to the SSO entry on the server, with the purchase-ticket page
        // URL-encoded as return_url.
        String url = new RefusedGame().pageOf(401);
        assertTrue(url, url.startsWith(server.url() + "/login/sso?"));
        assertTrue(url, url.endsWith("return_url=" + URLEncoder.encode(Environment2.getPurchaseTicketUrl(), "UTF-8")));

        // Redirects are not followed, so the check is that the SSO entry answers 302 with the
        // ticket page in Location.
        HttpURLConnection sso = (HttpURLConnection) new URL(url).openConnection();
        sso.setInstanceFollowRedirects(false);
        assertEquals(302, sso.getResponseCode());
        assertEquals(Environment2.getPurchaseTicketUrl(), sso.getHeaderField("Location"));
    }

    @Test
    public void theOtherRefusalsOpenTheirOwnPagesOrTheAuthenticator() throws Exception {
        RefusedGame game = new RefusedGame();
        // Refusals 404 and 406 end with the identification and parental-content pages as the
        // encoded return address.
        assertTrue(game.pageOf(404).endsWith(URLEncoder.encode(Environment2.getIdentificationUrl(), "UTF-8")));
        assertTrue(game.pageOf(406).endsWith(URLEncoder.encode(Environment2.getParentalContentUrl(), "UTF-8")));

        // For refusal 101 the negative button starts a market link to the authenticator app rather
        // than a web page.
        game.start(101).findViewById(R.id.btn_negative).performClick();
        assertEquals("market://details?id=com.sybenex.authenticator", shadowOf(lobby).getNextStartedActivity().getDataString());
    }

    @Test
    public void theGatewaysKickAndAnotherDevicesSignInEndTheSessionWithTheirDialogs() throws Exception {
        String user = PreferenceUtil.getAccountData().getUserId();
        // Sign-out reason 0 is expected to show the error_system_kick text.
        TestApp.gateway.signOut(user, 0);
        CommonErrorDialog kick = shown(CommonErrorDialog.class);
        assertEquals(lobby.getString(R.string.error_system_kick), ((TextView) kick.findViewById(R.id.content_txt)).getText().toString());
        // The wait lets the client finish signing out before the positive button finishes the
        // lobby.
        waitUntil(() -> !YetiClient.isLoggedIn());
        kick.findViewById(R.id.btn_positive).performClick();
        assertTrue(lobby.isFinishing());

        // A second user and lobby, because the kick ended the first session.
        lobby = lobby(DialogTestSupport.signInNewUser(server));
        waitUntil(YetiClient::isLoggedIn);
        // Sign-out reason 2 is expected to show the error_login_duplicated text.
        TestApp.gateway.signOut(PreferenceUtil.getAccountData().getUserId(), 2);
        CommonErrorDialog duplicate = shown(CommonErrorDialog.class);
        assertEquals(lobby.getString(R.string.error_login_duplicated), ((TextView) duplicate.findViewById(R.id.content_txt)).getText().toString());
    }

    @Test
    public void theWebViewsCloseAlertAndIntentLinksWork() {
        WebViewDialog page = new WebViewDialog(lobby, "FAQ", Environment2.getFaqWebUrl());
        page.show();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(Environment2.getFaqWebUrl(), shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ncmop://alert?title=Hi&content=Hello");
        assertEquals("Hello", ((TextView) shown(CommonAlertDialog.class).findViewById(R.id.content_txt)).getText().toString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ncmop://alert?title=Hi");
        assertEquals("", ((TextView) shown(CommonAlertDialog.class).findViewById(R.id.content_txt)).getText().toString());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        Intent started = shadowOf(lobby).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ncmop://close");
        assertFalse(page.isShowing());
    }
}
