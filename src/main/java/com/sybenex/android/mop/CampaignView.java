/*
 * Shows one campaign described by a JSON object as an inflated view with a title bar and a
 * WebView, and reports what the user does with it. setCampaign must run first: it builds the view,
 * hides it at alpha zero and pads it to size from the campaign's contentMode. loadUrl then loads
 * the campaign url, and showView starts the display timer and applies the campaign alpha. Links
 * with the ncmop scheme, the close buttons and the n-date bar log clicks or view time and then
 * call back into the OnEventListener. A cancel also tears the WebView down.
 */
package com.sybenex.android.mop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.WebViewReceiverHandler;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one campaign at a time; mCampaign, mRootView and mWebView are replaced together by each
 * setCampaign call.
 */
class CampaignView {
    private static final String TAG = "CampaignView";

    /**
     * contentMode values read from the campaign: 1 sizes by percentage padding, 2 fits a width and
     * height to the screen.
     */
    private static final int ASPECT_TO_FIT_MODE = 2;
    private static final int PADDING_MODE = 1;

    /**
     * Links with this scheme are handled here instead of being loaded; action_code values 1 and 2
     * choose between loading return_url in the WebView and opening it through an ACTION_VIEW
     * intent.
     */
    private static final String SCHEME_NC_MOP = "ncmop";
    private static final String ACTION_WEB = "1";
    private static final String ACTION_MARKET = "2";
    private Context mContext;
    private View mRootView;
    private JSONObject mCampaign;
    private LinearLayout mNDateLinearLayout;
    /**
     * Set only by a click on the n-date bar; sendCampaignViewLog reads it to decide whether to
     * store the campaign as excepted.
     */
    private boolean mNDateIsChecked = false;
    private String mUrl;
    /**
     * Percentage opacity applied by showView, which divides it by 100.
     */
    private int mAlpha;
    private OnEventListener mOnEventListener;
    /**
     * Event codes passed to onWebViewClientPageEvent, and only while loadUrl was called with
     * displayProgress true.
     */
    public static final int PAGE_STARTED = 0;
    public static final int PAGE_FINISHED = 1;
    private WebView mWebView;
    private boolean mDisplayProgress;
    /**
     * Set by showView; sendCampaignViewLog subtracts it from the current time to get how long the
     * campaign was shown.
     */
    private long mDisplayStartTime;

    CampaignView(Context context) {
        mContext = context;
    }

    interface OnEventListener {
        public void onWebViewClientPageEvent(int event);

        public void onClose();

        public void onAllDismiss();
    }

    /**
     * Routes WebView navigation and page events back to this view and its listener.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            LogUtils.d(TAG, "shouldOverrideUrlLoading : %s", url);

            Uri uri = Uri.parse(url);
            // Any ncmop link returns true, so the WebView never tries to load it. A
            // campaign_action host sends a click log and may follow return_url. Other hosts go to
            // WebViewReceiverHandler. Of those, only custom_value falls through to the close
            // handling.
            if (SCHEME_NC_MOP.equalsIgnoreCase(uri.getScheme())) {
                String host = uri.getHost();
                String campaignCloseAll = uri.getQueryParameter("campaign_close_all");
                String wvClose = uri.getQueryParameter("wv_close");

                // for campaign log
                if ("campaign_action".equals(host)) {
                    NcLogger.sendCampaignClickLog(mCampaign.optString("id"));

                    String actionCode = uri.getQueryParameter("action_code");
                    String returnUrl = uri.getQueryParameter("return_url");

                    // A missing or empty return_url skips both actions, but the close query
                    // parameters are still processed below.
                    if (TextUtils.equals(actionCode, ACTION_WEB) && !TextUtils.isEmpty(returnUrl)) {
                        // mWebView is null once a cancel has run, so a late click does not load
                        // anything.
                        if (mWebView != null) {
                            LogUtils.d(TAG, "WEB LoadUrl : %s", returnUrl);
                            mWebView.loadUrl(returnUrl);
                        }
                    } else if (TextUtils.equals(actionCode, ACTION_MARKET) && !TextUtils.isEmpty(returnUrl)) {
                        redirectMarket(returnUrl);
                    }
                } else {
                    WebViewReceiverHandler.onReceive(1, uri);

                    if (!"custom_value".equals(host)) {
                        return true;
                    }
                }

                processClose(campaignCloseAll, wvClose);
                return true;
            }

            // Links with any other scheme get the default WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(webview, url);
        }

        private void redirectMarket(String returnUrl) {
            LogUtils.d(TAG, "Market URI : %s", returnUrl.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is added because mContext may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(returnUrl));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e(TAG, "Exception : ", e);
            }
        }

        // campaign_close_all=yes wins over wv_close=yes: it logs the view and dismisses all
        // campaigns instead of closing just this one. Any other value, or no listener, leaves the
        // view open.
        private void processClose(String campaignCloseAll, String wvClose) {
            if (mOnEventListener == null) {
                return;
            }

            if ("yes".equalsIgnoreCase(campaignCloseAll)) {
                sendCampaignViewLog();
                mOnEventListener.onAllDismiss();
            } else if ("yes".equalsIgnoreCase(wvClose)) {
                cancelWithLog();
            }
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);

            // Page events reach the listener only after loadUrl(true).
            if (!mDisplayProgress) {
                return;
            }

            if (mOnEventListener != null) {
                mOnEventListener.onWebViewClientPageEvent(PAGE_FINISHED);
            }
        }

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
            super.onPageStarted(webview, url, bitmap);

            if (!mDisplayProgress) {
                return;
            }

            if (mOnEventListener != null) {
                mOnEventListener.onWebViewClientPageEvent(PAGE_STARTED);
            }
        }
    };

    /**
     * Clamps a margin percentage to 0..100, falling back to 50 (centred) outside that range; for
     * example 120 becomes 50.
     */
    private int getMarginRateValue(int value) {
        if (value < 0 || value > 100) {
            value = 50;
        }

        return value;
    }

    /**
     * Returns the two opposing paddings only if both are non-negative and together leave some
     * content. Otherwise it returns {0, 0}. For example, 10 and 20 pass, but 60 and 50 sum to 110
     * and give {0, 0}.
     */
    private int[] getPaddingValue(int former, int latter) {
        int[] result = new int[] {
            0, 0
        };

        if (former < 0 || latter < 0 || (100 - former - latter) <= 0) {
            return result;
        }

        result[0] = former;
        result[1] = latter;

        return result;
    }

    /**
     * Turns a percentage into a factor, using 100 for anything outside 1..100. For example, 80
     * gives 0.8 and 0 gives 1.0.
     */
    private double getScaleValue(int value) {
        if (value < 1 || value > 100) {
            value = 100;
        }

        return value / 100.0;
    }

    /**
     * Called on every cancel or dismiss path. It may store the campaign as excepted, sends the
     * view log with the displayed duration, then stops and releases the WebView.
     */
    private void sendCampaignViewLog() {
        LogUtils.d(TAG, "Campaign cancel");

        if (mCampaign != null) {
            try {
                int campaignTemplate = mCampaign.optInt("template");
                NcJSONObject campaignValues = NcJSONObject.toNcJsonObject(mCampaign.optJSONObject("values"));

                // Only templates 10 and 11 with the n-date bar inflated and clicked store the
                // exception. The id, values.uDate and the current time are passed to NcPreference.
                if ((campaignTemplate == 10 || campaignTemplate == 11) && mNDateLinearLayout != null) {
                    if (mNDateIsChecked) {
                        NcPreference.putExceptCampaignData(mCampaign.optString("id"),
                                campaignValues.optInt("uDate"),
                                System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception : ", e);
            }

            long displayedDuration = System.currentTimeMillis() - mDisplayStartTime;
            LogUtils.d(TAG, "cancel displayedDuration : %s", displayedDuration);
            MapManager.get().sendCampaignViewLog(mCampaign.optString("id"),
                    displayedDuration, null, MetaData.get());
        }

        // After this mWebView is null, so loadUrl and campaign_action web loads become no-ops
        // until setCampaign runs again.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearView();
            mWebView = null;
        }
    }

    private void setCampaignAlpha() {
        // A missing or non-positive alpha means fully opaque. The view starts at alpha 0 so
        // nothing shows until showView.
        mAlpha = mCampaign.optInt("alpha", 100);
        if (mAlpha <= 0) {
            mAlpha = 100;
        }

        LogUtils.d(TAG, "campaign alpha : %s", mAlpha);
        mRootView.setAlpha(0.0F);
    }

    /**
     * Pads mRootView so the WebView occupies a region of the screen; with any other contentMode,
     * or no usable values, no padding is set.
     */
    private void setCampaignSize() {
        int paddingTop = 0, paddingBottom = 0, paddingLeft = 0, paddingRight = 0;
        double displayScale = 1.0f;
        double marginVerticalRate = 50.0f;
        double marginHorizontalRate = 50.0f;
        double PaddingRateHorizontal = 1.0f;
        double PaddingRateVertical = 1.0f;

        int contentMode = mCampaign.optInt("contentMode");
        if (contentMode == PADDING_MODE) {
            JSONObject objectPadding = mCampaign.optJSONObject("padding");

            if (objectPadding != null) {
                int[] paddingVertcal = getPaddingValue(objectPadding.optInt("top"),
                        objectPadding.optInt("bottom"));
                paddingTop = paddingVertcal[0];
                paddingBottom = paddingVertcal[1];

                int[] paddingHoriztal = getPaddingValue(objectPadding.optInt("left"),
                        objectPadding.optInt("right"));
                paddingLeft = paddingHoriztal[0];
                paddingRight = paddingHoriztal[1];
            }

            if (paddingTop > 0 || paddingBottom > 0 || paddingLeft > 0 || paddingRight > 0) {
                DisplayMetrics display = mContext.getResources().getDisplayMetrics();
                LogUtils.d(TAG, "setCampaignSize width=%d, height=%d, densityDpi=%d",
                        display.widthPixels, display.heightPixels, display.densityDpi);

                // Percentages become pixels of the full display. For example, top=10 on a 1920 px
                // high screen gives 192 px.
                paddingTop = display.heightPixels * paddingTop / 100;
                paddingBottom = display.heightPixels * paddingBottom / 100;
                paddingLeft = display.widthPixels * paddingLeft / 100;
                paddingRight = display.widthPixels * paddingRight / 100;

                LogUtils.d(TAG, "setCampaignSize top=%d, bottom=%d, left=%d, right=%d ",
                        paddingTop, paddingBottom, paddingLeft, paddingRight);

                mRootView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

        } else if (contentMode == ASPECT_TO_FIT_MODE) {
            JSONObject objectAspectToFit = mCampaign.optJSONObject("aspectToFit");
            double width = 0.0f;
            double height = 0.0f;

            if (objectAspectToFit != null) {
                width = objectAspectToFit.optInt("width");
                height = objectAspectToFit.optInt("height");

                if (objectAspectToFit.has("scale")) {
                    displayScale = getScaleValue(objectAspectToFit.optInt("scale"));
                }

                if (objectAspectToFit.has("topMarginRate")) {
                    marginVerticalRate = getMarginRateValue(objectAspectToFit.optInt(
                            "topMarginRate"));
                }

                if (objectAspectToFit.has("leftMarginRate")) {
                    marginHorizontalRate = getMarginRateValue(objectAspectToFit.optInt(
                            "leftMarginRate"));
                }
            }

            if (height > 0 || width > 0) {
                double heightRatio = 1.0f;
                double widthRatio = 1.0f;

                DisplayMetrics display = mContext.getResources().getDisplayMetrics();
                LogUtils.d(TAG, "setCampaignSize width=%d, height=%d, densityDpi=%d",
                        display.widthPixels, display.heightPixels, display.densityDpi);

                // The campaign width and height are compared in dp, so the pixel sizes are divided
                // by density.
                double displayWidth = display.widthPixels / display.density;
                double displayHeight = display.heightPixels / display.density;

                // Each ratio says how much the content must shrink to fit one axis. The larger one
                // is used for both axes, so the aspect is kept and both fit.
                if (width > displayWidth) {
                    heightRatio = width / displayWidth;
                }

                if (height > displayHeight) {
                    widthRatio = height / displayHeight;
                }

                if (!(heightRatio >= widthRatio)) {
                    heightRatio = widthRatio;
                }

                // Each rate is the fraction of the screen left empty on its axis after scaling.
                // Example: on 1080x1920 px at density 3 (360x640 dp), content of 720x640 gives a
                // ratio of 2. The vertical rate is then 1-320/640=0.5, and the horizontal rate is
                // 1-360/360=0.
                PaddingRateVertical = (1 - (height / heightRatio * displayScale) / displayHeight);
                PaddingRateHorizontal = (1 - (width / heightRatio * displayScale) / displayWidth);

                // the top margin rate splits the vertical space, the left margin rate the horizontal space
                double marginHorizontalRemain = 1 - marginHorizontalRate / 100.0;
                double marginVerticalRemain = 1 - marginVerticalRate / 100.0;

                // Empty space is split by the margin rate. Continuing the example with rate 50,
                // top and bottom each get 1920*0.5*0.5=480 px, while left and right get 0.
                paddingTop = (int) (display.heightPixels
                        * ((1 - marginVerticalRemain) * PaddingRateVertical));
                paddingLeft = (int) (((1 - marginHorizontalRemain) * PaddingRateHorizontal)
                        * display.widthPixels);

                paddingBottom = (int) ((PaddingRateVertical * marginVerticalRemain)
                        * display.heightPixels);
                paddingRight = (int) ((PaddingRateHorizontal * marginHorizontalRemain)
                        * display.widthPixels);

                mRootView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setCampaignUi() throws JSONException {
        mAlpha = 100;

        int campaignTemplate = mCampaign.optInt("template");
        if (campaignTemplate == 11 || campaignTemplate == 21) {
            mRootView =
                LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(
                        ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),
                                "ncmop_campaign_webview_dialog_up_bar"), null);
        } else {
            mRootView =
                LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(
                        ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),
                                "ncmop_campaign_webview_dialog_down_bar"), null);
        }

        NcJSONObject campaignValues = NcJSONObject.toNcJsonObject(mCampaign.optJSONObject("values"));

        String title = "";
        RelativeLayout relativeLayout = null;

        if (campaignTemplate == 20 || campaignTemplate == 21) {
            relativeLayout =
                (RelativeLayout) LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(
                        ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),
                                "ncmop_campaign_title_bar"), null);
            title = campaignValues.optString("bTitle");
        } else {
            relativeLayout =
                (RelativeLayout) LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(
                        ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),
                                "ncmop_campaign_n_date_bar"), null);
            title = campaignValues.optString("uTitle");

            mNDateLinearLayout =
                (LinearLayout) relativeLayout.findViewById(ResourceUtils.getIdResId(
                        NcPlatformSdk.getApplicationContext(), "ncmop_campaign_layout_n_date"));
            // The n-date click marks the flag before cancelling, so sendCampaignViewLog sees it
            // during this same cancel.
            mNDateLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNDateIsChecked = true;

                    cancelWithLog();
                }
            });
        }

        relativeLayout.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
                "ncmop_campaign_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWithLog();
            }
        });

        TextView titleTextView =
            (TextView) relativeLayout.findViewById(ResourceUtils.getIdResId(
                    NcPlatformSdk.getApplicationContext(), "ncmop_campaign_title"));
        titleTextView.setText(title);

        LinearLayout linearLayout =
            (LinearLayout) mRootView.findViewById(ResourceUtils.getIdResId(
                    NcPlatformSdk.getApplicationContext(), "ncmop_campaign_bar_container"));
        linearLayout.addView(relativeLayout);

        mWebView =
            (WebView) mRootView.findViewById(ResourceUtils.getIdResId(
                    NcPlatformSdk.getApplicationContext(), "ncmop_campaign_webview"));
        // Installing the shared client is what routes ncmop links and page events through this
        // class.
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setVerticalScrollbarOverlay(true);

        // Cache and history are cleared so each campaign starts from a fresh load.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.resumeTimers();

        mWebView.getSettings().setUserAgentString(
                Utils.getCustomUserAgentForWebView(mWebView));

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Only stored here; nothing is loaded until loadUrl is called.
        mUrl = campaignValues.optString("url");
    }

    /**
     * Calls onClose on the listener from setOnEventListener, so one must be set before any close
     * button, n-date click or wv_close link can fire.
     */
    void cancelWithLog() {
        sendCampaignViewLog();
        mOnEventListener.onClose();
    }

    View getRootView() {
        return mRootView;
    }

    /**
     * The flag is stored before loading so the first onPageStarted already knows whether to
     * forward events.
     */
    void loadUrl(boolean displayProgress) {
        mDisplayProgress = displayProgress;

        if (mWebView != null) {
            LogUtils.d(TAG, "WEB LoadUrl : %s", mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Order matters: setCampaignAlpha and setCampaignSize use the mRootView built by
     * setCampaignUi.
     */
    void setCampaign(JSONObject jsonObject) throws JSONException {
        mCampaign = jsonObject; // save reference to campaign
        setCampaignUi();
        setCampaignAlpha();
        setCampaignSize();
    }

    void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * For example, alpha 80 sets the view to 0.8 opacity; the start time is what the view log's
     * duration is measured from.
     */
    void showView() {
        mDisplayStartTime = System.currentTimeMillis();
        mRootView.setAlpha(mAlpha / 100.0f);
    }
}
