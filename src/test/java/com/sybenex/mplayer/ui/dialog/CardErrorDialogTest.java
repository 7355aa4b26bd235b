package com.sybenex.mplayer.ui.dialog;

import static com.sybenex.mplayer.ui.dialog.DialogTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.ui.activity.GateActivity;
import com.sybenex.stubs.api.ApiServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card errors of a game start (CommonErrorDialog's card dialog in the lobby) and the web-view
 * dialog's pages and links, signed in against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class CardErrorDialogTest {
    private ApiServer server;
    private Activity lobby;

    @Before
    public void setUp() throws Exception {
        server = DialogTestSupport.configure();
        lobby = Robolectric.buildActivity(GateActivity.class, DialogTestSupport.signIn()).setup().get();
    }

    @After
    public void tearDown() {
        DialogTestSupport.signOut();
    }

    private String pageOfCardError(int code) {
        CommonErrorDialog.Companion.showCardErrorDialog(lobby, code, () -> Unit.INSTANCE);
        shown(CommonErrorDialog.class).findViewById(R.id.btn_negative).performClick();
        return shadowOf((WebView) shown(WebViewDialog.class).findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aPurchaseTicketErrorOpensTheTicketPageSignedInThroughSso() throws Exception {
        String url = pageOfCardError(401);
        assertTrue(url, url.startsWith(server.url() + "/login/sso?"));
        assertTrue(url, url.endsWith("return_url=" + URLEncoder.encode(Environment2.getPurchaseTicketUrl(), "UTF-8")));

        HttpURLConnection sso = (HttpURLConnection) new URL(url).openConnection();
        sso.setInstanceFollowRedirects(false);
        assertEquals(302, sso.getResponseCode());
        assertEquals(Environment2.getPurchaseTicketUrl(), sso.getHeaderField("Location"));
    }

    @Test
    public void theOtherCardErrorsOpenTheirOwnPagesOrTheAuthenticator() throws Exception {
        assertTrue(pageOfCardError(404).endsWith(URLEncoder.encode(Environment2.getIdentificationUrl(), "UTF-8")));
        assertTrue(pageOfCardError(406).endsWith(URLEncoder.encode(Environment2.getParentalContentUrl(), "UTF-8")));

        CommonErrorDialog.Companion.showCardErrorDialog(lobby, 101, () -> Unit.INSTANCE);
        shown(CommonErrorDialog.class).findViewById(R.id.btn_negative).performClick();
        assertEquals("market://details?id=com.sybenex.authenticator", shadowOf(lobby).getNextStartedActivity().getDataString());
    }

    @Test
    public void theWebViewsCloseAlertAndIntentLinksWork() {
        WebViewDialog page = new WebViewDialog(lobby, "FAQ", Environment2.getFaqWebUrl());
        page.show();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(Environment2.getFaqWebUrl(), shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ncmop://alert?title=Hi&content=Hello");
        assertEquals("Hello", ((android.widget.TextView) shown(CommonAlertDialog.class).findViewById(R.id.content_txt)).getText().toString());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        Intent started = shadowOf(lobby).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ncmop://close");
        assertFalse(page.isShowing());
    }
}
