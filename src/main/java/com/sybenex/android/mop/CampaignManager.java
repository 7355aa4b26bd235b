/*
 * Looks up a placement's campaigns, either from a prefetched copy or from an app-signed request,
 * then splits them by eType. Web campaigns are stacked into one dialog, and the remaining native
 * ones are returned as data. Campaigns whose stored except window is still open are dropped. State
 * is a per-placement prefetch map and the single open dialog.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The campaigns placed at a placement: fetched from the API server (or kept from a prefetch),
 * web-type ones shown in NcCampaignWebViewDialog (whose views log themselves when closed),
 * native-type ones handed to the caller as {"campaigns": [...]}.
 */
class CampaignManager {
    private static final String TAG = CampaignManager.class.getSimpleName();
    static final String CAMPAIGNS_PATH = "/campaigns/v1.0/placements/%s/campaigns";
    private static final int TYPE_WEB_VIEW = 1;

    private static final CampaignManager mInstance = new CampaignManager();

    /**
     * Each placement's prefetched array is used by one show only, because showCampaigns removes
     * it. A second prefetch of the same placement overwrites the first.
     */
    private final Map<String, JSONArray> mPrefetched = new HashMap<>();
    /**
     * At most one dialog is kept. show closes any previous one before making a new one, and
     * closeCampaign clears the reference.
     */
    private NcCampaignWebViewDialog mDialog;

    static CampaignManager get() {
        return mInstance;
    }

    private interface CampaignsListener {
        void onCampaigns(JSONArray campaigns, NcResult error);
    }

    private void fetch(String placement, final MetaData metaData, final CampaignsListener listener) {
        new NcHttpRequest(0, String.format(CAMPAIGNS_PATH, Utils.UrlEncode(placement)), null,
                new NcAccessToken(NcAccessToken.Type.APP, null), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // A response without "campaigns" becomes an empty array, so show later answers the
                // "no campaign" error instead of failing on null.
                JSONArray campaigns = response.getData().optJSONArray("campaigns");
                listener.onCampaigns(campaigns == null ? new JSONArray() : campaigns, null);
            }

            @Override
            public void onError(HttpResponse response) {
                listener.onCampaigns(null, NcResultBuilder.buildError(metaData.getApiDomain(), response));
            }
        }).execute(metaData);
    }

    /**
     * Keeps each placement's campaigns for its next show; answers once all have come, or with the
     * first failure.
     */
    void prefetchCampaigns(List<String> placements, final NcCallback callback, MetaData metaData) {
        if (placements == null || placements.isEmpty()) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
            return;
        }
        // A one-element array lets the listeners change the count. For example, three placements
        // start it at 3; the third success brings it to 0 and reports success.
        final int[] pending = {placements.size()};
        for (final String placement : placements) {
            fetch(placement, metaData, new CampaignsListener() {
                @Override
                public void onCampaigns(JSONArray campaigns, NcResult error) {
                    // A failure sets the count to 0, so later answers, whether successes or
                    // errors, are ignored. The callback is therefore answered at most once.
                    if (pending[0] <= 0) {
                        return;
                    }
                    if (error != null) {
                        pending[0] = 0;
                        callback.onCompleted(error);
                        return;
                    }
                    // A placement listed twice is fetched twice and counted twice; the later
                    // answer is the one kept.
                    mPrefetched.put(placement, campaigns);
                    if (--pending[0] == 0) {
                        callback.onCompleted(NcResultBuilder.buildSuccess());
                    }
                }
            });
        }
    }

    void showCampaigns(final Activity activity, final String placement, final NcCallback callback,
                       final MetaData metaData) {
        // Removed rather than read, so the next show of this placement fetches again unless it is
        // prefetched anew.
        JSONArray prefetched = mPrefetched.remove(placement);
        CampaignsListener listener = new CampaignsListener() {
            @Override
            public void onCampaigns(JSONArray campaigns, NcResult error) {
                callback.onCompleted(error != null ? error : show(activity, placement, campaigns, metaData));
            }
        };
        if (prefetched != null) {
            listener.onCampaigns(prefetched, null);
        } else {
            fetch(placement, metaData, listener);
        }
    }

    /**
     * True for the uDate days that the campaign's n-date bar offered, counted from the tap on it.
     */
    private static boolean isExcepted(JSONObject campaign) {
        String except = NcPreference.getExceptCampaignData(campaign.optString("id"));
        if (except == null) {
            return false;
        }
        String[] dayAndTime = except.split(":");
        // The stored value is "days:millis". For "2:5000", the campaign is excepted while the
        // current time is below 5000 + 2 × 86,400,000 = 172,805,000 ms.
        return System.currentTimeMillis() < Long.parseLong(dayAndTime[1]) + TimeUnit.DAYS.toMillis(Integer.parseInt(dayAndTime[0]));
    }

    private NcResult show(Activity activity, String placement, JSONArray campaigns, MetaData metaData) {
        List<JSONObject> web = new ArrayList<>();
        JSONArray natives = new JSONArray();
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.optJSONObject(i);
            // Entries that are not JSON objects are skipped, as are excepted campaigns, so they
            // never count toward either list.
            if (campaign == null || isExcepted(campaign)) {
                continue;
            }
            // Only eType 1 goes to the dialog. Every other value, including a missing eType (read
            // as 0), is returned as native.
            if (campaign.optInt("eType") == TYPE_WEB_VIEW) {
                web.add(campaign);
            } else {
                natives.put(campaign);
            }
        }

        if (!web.isEmpty()) {
            try {
                closeCampaign();
                mDialog = new NcCampaignWebViewDialog(activity);
                mDialog.setCampaignStack(web);
                mDialog.show();
                // When there are web campaigns only, the result is a plain success. When there are
                // native ones too, the dialog is still shown and the natives are returned as data.
                if (natives.length() == 0) {
                    return NcResultBuilder.buildSuccess();
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "Exception : ", e);
                return NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA, e.getMessage());
            }
        }
        if (natives.length() > 0) {
            NcJSONObject data = new NcJSONObject();
            data.put("campaigns", natives);
            return NcResultBuilder.buildSuccess(data);
        }
        // Reached when every entry was skipped or the array was empty, including when all
        // campaigns are excepted.
        return NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN,
                "no campaign at placement " + placement);
    }

    void closeCampaign() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
