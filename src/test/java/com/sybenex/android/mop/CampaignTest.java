/*
 * Checks the SDK's campaign calls against the local API server that SdkTestSupport.initializeSdk
 * starts. Each placement's campaigns are set on the server first, then
 * showWebTypeCampaignOrGetNativeTypeCampaignData is called and its answer read through
 * Answer.await. Web entries (eType 1) open a campaign dialog, which campaignDialog finds in
 * Robolectric's list of shown dialogs. Native entries (eType 2) come back in the answer's
 * "campaigns" array. The SDK state carries over from call to call within a test, so a shown
 * campaign is closed before the next web placement is shown.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.mplayer.R;
import com.sybenex.stubs.api.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Test
    public void aWebCampaignIsShownAndLogsItsViewANativeOneIsHandedOnAndNoneIsAnError() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The campaign page is served by the same server, so the WebView's loaded URL can be
        // compared with it exactly.
        String url = server.url() + "/campaign/c1";
        // The entry's "values" carry the url the dialog's WebView loads.
        server.campaigns.setCampaigns("lobby", new JSONArray().put(new JSONObject().put("id", "c1").put("eType", 1)
                .put("template", 20).put("values", new JSONObject().put("url", url).put("bTitle", "News"))));
        // "shop" holds only a native entry, which the call hands back as data instead of showing.
        server.campaigns.setCampaigns("shop", new JSONArray().put(new JSONObject().put("id", "n1").put("eType", 2)));

        Answer shown = new Answer();
        NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, "lobby", shown);
        // The answer's JSON is the failure message, so an SDK error shows in the test output.
        assertTrue(shown.await().toJsonString(), shown.await().isSucceed());
        Dialog dialog = campaignDialog();
        assertTrue(dialog.isShowing());
        // The WebView shadow records the last URL given to it, which must be the campaign's
        // values.url.
        assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.ncmop_campaign_webview)).getLastLoadedUrl());

        // The log count is taken before the dialog closes so the loop below can wait for one more
        // entry.
        int before = server.getLogs().size();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // The view log reaches the server after the dialog has closed, so this polls up to 200
        // times at 10 ms, about two seconds, until the count grows; if it never grows, the asserts
        // below read an older log and fail.
        for (int i = 0; i < 200 && server.getLogs().size() == before; i++) {
            Thread.sleep(10);
        }
        // The newest log is the last one in the list.
        JSONObject log = server.getLogs().get(server.getLogs().size() - 1);
        assertEquals("campaign_view", log.getString("type"));
        assertEquals("c1", log.getString("campaign_id"));

        Answer prefetched = new Answer();
        NcCampaign.prefetchCampaigns(java.util.Collections.singletonList("lobby"), prefetched);
        assertTrue(prefetched.await().isSucceed());
        Answer again = new Answer();
        // After the prefetch, the lobby campaign is shown again from the same SDK state, and
        // closeCampaign then closes it without a back press.
        NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, "lobby", again);
        assertTrue(again.await().isSucceed());
        NcCampaign.closeCampaign();
        assertFalse(campaignDialog().isShowing());

        Answer data = new Answer();
        NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, "shop", data);
        // The native campaign's id comes back as the first element of the answer's "campaigns"
        // array.
        assertEquals("n1", data.await().getData().getJSONArray("campaigns").getJSONObject(0).getString("id"));

        // A placement with both kinds shows the web campaign and still hands on the native one.
        server.campaigns.setCampaigns("mixed", new JSONArray().put(new JSONObject().put("id", "c2").put("eType", 1)
                .put("template", 20).put("values", new JSONObject().put("url", url).put("bTitle", "News")))
                .put(new JSONObject().put("id", "n2").put("eType", 2)));
        Answer mixed = new Answer();
        NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, "mixed", mixed);
        assertEquals("n2", mixed.await().getData().getJSONArray("campaigns").getJSONObject(0).getString("id"));
        assertTrue(campaignDialog().isShowing());
        NcCampaign.closeCampaign();

        // Fitted to the screen, the campaign's empty height goes above it by the top margin rate,
        // and its empty width to its left by the left margin rate.
        server.campaigns.setCampaigns("fit", new JSONArray().put(new JSONObject().put("id", "c3").put("eType", 1)
                .put("template", 20).put("contentMode", 2).put("aspectToFit", new JSONObject().put("width", 180)
                        .put("height", 320).put("scale", 50).put("topMarginRate", 0).put("leftMarginRate", 100))
                .put("values", new JSONObject().put("url", url).put("bTitle", "News"))));
        Answer fit = new Answer();
        NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, "fit", fit);
        assertTrue(fit.await().isSucceed());
        // The WebView's parent is the view whose padding holds the empty space. Here a 180 by 320
        // campaign is fitted at scale 50. topMarginRate 0 puts none of the empty height above, so
        // it is all below. leftMarginRate 100 puts all of the empty width on the left, so none is
        // on the right.
        View root = (View) campaignDialog().findViewById(R.id.ncmop_campaign_webview).getParent();
        assertEquals(0, root.getPaddingTop());
        assertEquals(0, root.getPaddingRight());
        assertTrue(root.getPaddingBottom() > 0 && root.getPaddingLeft() > 0);
        NcCampaign.closeCampaign();

        Answer none = new Answer();
        NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, "nowhere", none);
        // No campaign is set for "nowhere", so the call fails, and its error names this call's
        // domain.
        assertFalse(none.await().isSucceed());
        assertEquals(NcDomain.NcCampaign_ShowWebTypeCampaignOrGetNativeTypeCampaignData.getCode(),
                none.await().getError().optInt("domain"));
    }

    // A tap on the n-date bar hides the campaign for the uDate days it offers; one of 0 days shows again.
    @Test
    public void theNDateBarHidesTheCampaignForItsDays() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first pass hides for 0 days and the second for 7; each pass sets a campaign with its
        // own id, c0 then c7.
        for (int days : new int[]{0, 7}) {
            server.campaigns.setCampaigns("home", new JSONArray().put(new JSONObject().put("id", "c" + days).put("eType", 1)
                    .put("template", 10).put("values", new JSONObject().put("url", server.url() + "/campaign/c").put("uDate", days))));
            Answer shown = new Answer();
            NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, "home", shown);
            assertTrue(shown.await().isSucceed());
            // A click on the n-date layout closes the dialog.
            campaignDialog().findViewById(R.id.ncmop_campaign_layout_n_date).performClick();
            assertFalse(campaignDialog().isShowing());

            Answer again = new Answer();
            NcCampaign.showWebTypeCampaignOrGetNativeTypeCampaignData(activity, "home", again);
            // Only the 0-day pass can show the campaign again; after a 7-day hide the second call
            // fails.
            assertEquals(days == 0, again.await().isSucceed());
            NcCampaign.closeCampaign();
        }
    }

    // The last campaign dialog shown; a session of another test may show its own dialogs meanwhile.
    private static Dialog campaignDialog() {
        // When several campaign dialogs have been shown, the loop keeps the last one. It returns
        // null if none was shown, and the callers then fail with a NullPointerException.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NcCampaignWebViewDialog) found = dialog;
        }
        return found;
    }
}
