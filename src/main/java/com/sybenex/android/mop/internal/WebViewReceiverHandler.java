/*
 * Routes links reported by web views to one of two statically held listeners: the normal one for
 * type 0 and the campaign one for type 1. It then records the call through ApiLogManager when API
 * logging is active for it. The setters replace the listener for each kind, so a listener must be
 * set before onReceive for its events to arrive. An unset listener or any other type value drops
 * the event, but the call is still logged.
 */
package com.sybenex.android.mop.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.ApiLogManager;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.OnWebViewEventListener;
import com.sybenex.mplayer.common.utils.LogUtils;

public class WebViewReceiverHandler {

    private final static String TAG = WebViewReceiverHandler.class.getSimpleName();
    private static OnWebViewEventListener mWebViewEventListener;
    private static OnWebViewEventListener mCampaignWebViewEventListener;

    public static void onReceive(final int type, final Uri uri) {

        // 0: normal web view, 1: campaign web view
        if(type == 0) {
            sendEvent(mWebViewEventListener, uri);
        } else if(type == 1){
            sendEvent(mCampaignWebViewEventListener, uri);
        }

        MetaData metaData = MetaData.get().setApiInfo(TAG, "onReceive");
        if(ApiLogManager.get().isActive(metaData)) {

            final String uriString = uri == null ? "null" : uri.toString();
            ApiLogManager.get().event(metaData, new String[] { "viewType", "uri"}, type, uriString);
        }
    }

    private static void sendEvent(OnWebViewEventListener listener, Uri uri) {
        LogUtils.d(TAG, "web : %s, campaign : %s", mWebViewEventListener == null, mCampaignWebViewEventListener == null);
        if(listener != null) {
            // The URI host is the action name. A null URI or host becomes the empty string and
            // falls to the default branch, so uri is non-null inside the custom_value case.
            String action = uri == null || uri.getHost() == null ? "" : uri.getHost();
            switch (action) {
                case "custom_value":
                    String values = uri.getQueryParameter("values");
                    // A missing, empty or whitespace-only values parameter reaches the listener as
                    // null.
                    if(values == null || TextUtils.isEmpty(values.trim())) {
                        values = null;
                    }
                    listener.onCustomValueEvent(values);
                    break;
                default:
                    LogUtils.w(TAG, "no register action name.");
            }
        }
    }

    public static void setCampaignWebViewEventListener(OnWebViewEventListener campaignWebViewEventListener) {
        mCampaignWebViewEventListener = campaignWebViewEventListener;
    }

    public static void setWebViewEventListener(OnWebViewEventListener webViewEventListener) {
        mWebViewEventListener = webViewEventListener;
    }
}
