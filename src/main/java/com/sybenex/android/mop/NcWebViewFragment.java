/*
 * Hosts a WebView that runs login, sign-up and caller-supplied pages and reports their outcome
 * through InternalCallbackHelper callbacks. initialize reads the fragment arguments into mAction
 * and mActionCode, configures the WebView, then loads a URL built by UrlBuilder, taken from the
 * arguments, or wrapped in an SSO redirect. Navigations are caught by NcWebViewClient: http(s)
 * links are reloaded in place or sent to a browser, and links with the "ncmop" scheme carry
 * tokens, close requests, alerts and file-picker requests back to native code. Image picking uses
 * onActivityResult, with mFinderUri and the two ValueCallback fields holding state between
 * launching a picker and receiving its result.
 */
package com.sybenex.android.mop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.MultiPartClient;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.ImageFileUploadHelper;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.WebViewReceiverHandler;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.RealPathUtils;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.android.mop.utils.UriBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Uses mRootView, mProgressSpinner, showProgress, dismissProgress, finish and isFinished without
 * declaring them, so they are inherited members.
 */
public class NcWebViewFragment extends BaseNcFragment {
    /**
     * Argument key for the int flow selector; initialize compares it with the ACTION_* constants
     * and also with ACTION_CODE_SIGN_UP.
     */
    static final String EXTRA_ACTION = "extra_action";

    /**
     * Argument key for a Serializable Map<String, String> whose entries UrlBuilder.build appends
     * to the URL, only for the PLAYNC, FACEBOOK and GOOGLE actions.
     */
    static final String EXTRA_PARAMS = "extra_params";

    /**
     * Argument key for the provider code; it becomes a path segment of the third-party auth URL
     * and is passed back as the third value of the WEB_LOGIN result.
     */
    static final String EXTRA_KEY_AUTH_PROVIDER_CODE = "extra_key_auth_provider_code";

    /**
     * Argument key for the start URL of the custom-URL and sign-up flows; an empty or missing
     * value makes initialize close the fragment.
     */
    static final String EXTRA_KEY_CUSTOM_URL = "extra_key_custom_url";

    /**
     * Argument key for a boolean, false when absent, that routes the custom URL through
     * loadUrlWithSso.
     */
    static final String EXTRA_KEY_CUSTOM_AUTH_REQUIRED = "extra_key_custom_auth_required";

    /**
     * Argument key for a Serializable MetaData; MetaData.get() is used when absent, and the value
     * is handed to the SSO token request.
     */
    static final String EXTRA_KEY_CUSTOM_METADATA = "extra_key_custom_metadata";

    private static final String TAG = "NcWebViewFragment";

    /**
     * The ACTION_* values arrive through EXTRA_ACTION and pick how initialize builds the first
     * URL; any value matched by no case loads nothing.
     */
    static final int ACTION_PLAYNC_LOGIN = 1;

    static final int ACTION_FACEBOOK_LOGIN = 2;

    static final int ACTION_GOOGLE_LOGIN = 3;

    static final int ACTION_TWITTER_LOGIN = 4;

    static final int ACTION_LINE_LOGIN = 5;

    static final int ACTION_APPLEID_LOGIN = 6;

    /**
     * For this action onDestroy fires the OPEN_WEB_VIEW callback, unless the activity is changing
     * configuration.
     */
    static final int ACTION_CUSTOM_URL = 50;

    /**
     * The ACTION_CODE_* values arrive under the "action_code" argument into mActionCode; they pick
     * which callback onBackPressed cancels and whether a login_token link is delivered.
     */
    static final int ACTION_CODE_PLAYNC_LOGIN = 101;

    static final int ACTION_CODE_LOGIN_SELECT_VIEW_PLAYNC_LOGIN = 103;

    static final int ACTION_CODE_TWITTER_LOGIN = 105;

    static final int ACTION_CODE_LINE_LOGIN = 106;

    static final int ACTION_CODE_APPLE_LOGIN = 107;

    /**
     * ACTION_CODE_SIGN_UP (104) is matched against mAction, not mActionCode, in both initialize
     * and processUrl.
     */
    static final int ACTION_CODE_SIGN_UP = 104;

    /**
     * This code, like ACTION_ACCOUNT_ERROR, makes initialize report an UNKNOWN error on WEB_LOGIN
     * and close before any page loads.
     */
    static final int ACTION_CODE_UNKNOWN = 199;

    static final int ACTION_ACCOUNT_ERROR = 99;

    private static final String TYPE_IMAGE = "image/*";

    /**
     * The request code for the web page's file input, kept apart from REQUEST_INQUIRY_GALLERY
     * (101) so onActivityResult handles the two pickers separately.
     */
    private static final int REQUEST_CODE_INPUT_FILE = 102;

    // web view type
    static final String SCHEME_NC_MOP = "ncmop";

    static final String SCHEME_LOGIN_TOKEN = SCHEME_NC_MOP + "://login_token";

    /**
     * Used both as the host of the login result link and as the query name that carries the
     * sign-up token.
     */
    static final String LOGIN_TOKEN = "login_token";

    static final String SIGN_UP = "sign-up";

    static final String OPEN_EXTERNAL_BROWSER = "open_external_browser";

    static final String OPEN_FINDER = "open_finder";

    /**
     * 1,048,576 bytes; file sizes are divided by it with integer division, so 5,500,000 bytes is
     * reported as 5 MB.
     */
    static final int ONE_MEGABYTE = 1024 * 1024;

    /**
     * The gallery request code for inquiry uploads; open_finder requests with any other
     * service_type use 0, which onActivityResult ignores.
     */
    static final int REQUEST_INQUIRY_GALLERY = 101;

    /**
     * Set to null in onDestroy, so loadUrl and the upload callback check it before use.
     */
    private WebView mWebView;

    /**
     * Null when the argument is absent.
     */
    private String mAuthProvider;

    private MetaData mMetaData;

    /**
     * Stays -1 until initialize runs; -1 matches no case in onBackPressed, so back then closes
     * without a callback.
     */
    private int mActionCode = -1;

    private int mAction;

    private Uri mFinderUri;

    /**
     * Pending callback from onShowFileChooser; each REQUEST_CODE_INPUT_FILE result answers it and
     * then clears it.
     */
    private ValueCallback<Uri[]> mFilesPathCallback;

    /**
     * Pending callback from openFileChooser, handled the same way as the array form.
     */
    private ValueCallback<Uri> mFilePathCallback;

    @Override
    public int getLayoutResId() {
        // The layout is looked up by resource name at runtime.
        return ResourceUtils.getLayoutResId(getActivity(), "ncmop_fragment_webview");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1:1 inquiry
        if (requestCode == REQUEST_INQUIRY_GALLERY) {
            // resultCode is not checked here: only a null intent skips handling, and then no
            // dialog is shown.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    handleInquiryFileUpload(uri);
                } else {
                    LogUtils.w(TAG, "Request Inquiry Gallery[uri is  null]");
                    showCannotFindFileDialog();
                }
            }
        }

        // photo upload
        if (requestCode == REQUEST_CODE_INPUT_FILE) {
            // The photo branch feeds the web page's file input.
            if (resultCode == Activity.RESULT_OK && data != null) {
                LogUtils.d(TAG, "data : %s", data.getDataString());
                Uri resultUri = getResultUri(data);
                if (resultUri != null) {
                    LogUtils.d(TAG, "resultUri : %s", resultUri.toString());
                    // Lollipop and later answer the array callback set by onShowFileChooser; older
                    // versions answer the single-Uri callback set by openFileChooser.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mFilesPathCallback != null) {
                            mFilesPathCallback.onReceiveValue(new Uri []{resultUri});
                        } else {
                            showFailDialog();
                        }
                    } else {
                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(resultUri);
                        } else {
                            showFailDialog();
                        }
                    }
                } else {
                    LogUtils.e(TAG, "resultUri is null");
                    // Both callbacks receive null, which ends the page's pending file request with
                    // no selection.
                    if (mFilesPathCallback != null) {
                        mFilesPathCallback.onReceiveValue(null);
                    }
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    showCannotFindFileDialog();
                }
            } else {
                if (mFilesPathCallback != null) {
                    mFilesPathCallback.onReceiveValue(null);
                }
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                // A cancelled pick with no intent is only logged; an intent with a bad result
                // shows the not-found dialog.
                if (data == null) {
                    LogUtils.e(TAG, "result code : %d, data : null", resultCode);
                } else {
                    LogUtils.e(TAG, "result code : %d, data : %s", resultCode, data.getDataString());
                    showCannotFindFileDialog();
                }
            }
            // Clearing both after every result means a later result can never reach a stale
            // callback.
            mFilesPathCallback = null;
            mFilePathCallback = null;
        }
    }

    private Uri getResultUri(Intent intent) {
        Uri resultUri = null;
        if (intent != null) {
            String stringUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stringUri = intent.getDataString();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    stringUri = "file://" + Utils.getRealPathFromUri(getActivity(), intent.getData());
                } else {
                    stringUri = "file://" + RealPathUtils.getRealPath(getActivity(), intent.getData());
                }
            }
            if (stringUri != null) {
                resultUri = Uri.parse(stringUri);
            }
        }
        return resultUri;
    }

    @Override
    protected boolean onBackPressed() {
        // Reports USER_CANCELED to the callback that matches mActionCode; any other code closes
        // without a callback.
        switch (mActionCode) {
            case ACTION_CODE_PLAYNC_LOGIN:
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN,
                                                             false, NcError.Error.USER_CANCELED.getErrorCode());
                break;

            case ACTION_CODE_TWITTER_LOGIN:
            case ACTION_CODE_LINE_LOGIN:
            case ACTION_CODE_APPLE_LOGIN:
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, false,
                                                             NcError.Error.USER_CANCELED.getErrorCode());
                break;

            case ACTION_CODE_SIGN_UP:
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SIGN_UP,
                                                             false, NcError.Error.USER_CANCELED.getErrorCode());
                break;

            default:
                break;
        }
        // Always closes the fragment and returns true.
        finish();
        return true;
    }

    @Override
    public void onCreateView() {
        // Re-applies the SDK's current language code.
        NcPlatformSdk.setLanguageCode(NcPlatformSdk.getLanguageCode());
        if (mProgressSpinner != null) {
            mProgressSpinner.setDimBehind(false);
        }

        mWebView = (WebView) mRootView.findViewById(ResourceUtils.getIdResId(getActivity(), "webview"));

        View view = mRootView.findViewById(ResourceUtils.getIdResId(getActivity(),
                                                                    "close"));
        // The close button goes through onBackPressed, so it reports the same cancellation as the
        // back key.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NcWebViewFragment.this.onBackPressed();
            }

        });

        // Must run after mWebView is found, because setupWebView calls it without a null check.
        initialize();
    }

    @Override
    public void onDestroy() {
        // Tears the WebView down first, and nulls the field so pending async callbacks skip it.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearView();
            mWebView = null;
        }

        // A configuration change recreates the screen, which still answers the caller.
        boolean recreated = getActivity() != null && getActivity().isChangingConfigurations();
        // Custom URL cancel
        if (mAction == ACTION_CUSTOM_URL && !recreated) {
            // The custom-URL callback is fired with no arguments each time the screen is really
            // destroyed; the PlayNC cancel is sent only when isFinished is still false.
            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.OPEN_WEB_VIEW);
            // PlayNCLogin cancel
        } else if (mAction == ACTION_PLAYNC_LOGIN && !isFinished && !recreated) {
            InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN);
        }

        super.onDestroy();
    }

    /**
     * @method Initialize
     */
    private void initialize() {
        Bundle args = getArguments();
        if (args == null) {
            finish();
            return;
        }

        // 1. set custom metadata
        mMetaData = (MetaData) args.getSerializable(EXTRA_KEY_CUSTOM_METADATA);
        // Without metadata in the arguments the shared MetaData.get() instance is used.
        if (mMetaData == null) {
            mMetaData = MetaData.get();
        }

        mAction = args.getInt(EXTRA_ACTION);
        // The literal "action_code" key is used here, not an EXTRA_* constant; a missing value
        // gives -1.
        mActionCode = args.getInt("action_code", -1);

        // 2. account error or unknown action code
        if (mAction == ACTION_ACCOUNT_ERROR || mActionCode == ACTION_CODE_UNKNOWN) {
            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, false,
                                                         NcError.Error.UNKNOWN.getErrorCode());
            dismissProgress();
            finish();
            return;
        }
        // May be null; UrlBuilder hands it to Utils.addParameterToUrl as is.
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) args.getSerializable(EXTRA_PARAMS);
        mAuthProvider = args.getString(EXTRA_KEY_AUTH_PROVIDER_CODE, null);

        // 3. Initialize WebView
        setupWebView();

        String url = null;
        // Values matched by no case return without loading or finishing, leaving an empty WebView
        // open.
        switch (mAction) {
            // PlayNC
            case ACTION_PLAYNC_LOGIN:
            // Facebook
            case ACTION_FACEBOOK_LOGIN:
            // Google
            case ACTION_GOOGLE_LOGIN:
                // Passing -1 means UrlBuilder adds no action_code parameter.
                url = UrlBuilder.build(mAction, params, -1);
                break;

            // Twitter, LINE, Apple
            case ACTION_TWITTER_LOGIN:
            case ACTION_LINE_LOGIN:
            case ACTION_APPLEID_LOGIN:
                url = UrlBuilder.buildThirdPartyAuthWebUrl(mAuthProvider);
                break;

            case ACTION_CUSTOM_URL:
            case ACTION_CODE_SIGN_UP:
                url = args.getString(EXTRA_KEY_CUSTOM_URL);
                boolean isSsoRequired = args.getBoolean(EXTRA_KEY_CUSTOM_AUTH_REQUIRED);

                // check url
                if (TextUtils.isEmpty(url)) {
                    LogUtils.d(TAG, "The url cannot be null or empty.");
                    finish();
                    return;
                }

                // if sso, perform authn process
                if (isSsoRequired) {
                    loadUrlWithSso(url);
                } else {
                    loadUrl(url);
                }
                // Returns so the shared loadUrl below is not run a second time.
                return;

            default:
                return;
        }

        loadUrl(url);
    }

    private void loadUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            url = "http://" + url;
        }

        // Async callbacks may call this after onDestroy has nulled the WebView.
        if (mWebView != null) {
            LogUtils.d(TAG, "WEB LoadUrl : " + url);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Fetches an authn token, then loads the login server's /login/sso page with the token and
     * returnUrl URL-encoded as single query values, so the server can sign in and forward to
     * returnUrl.
     */
    private void loadUrlWithSso(final String returnUrl) {
        showProgress();
        String appId = NcEnvironment.get().getPlayncAppId();
        AuthManager.get().authnToken(appId, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                dismissProgress();

                String authnToken = response.getData().optString("authn_token");
                try {
                    // app_id here comes from getAppIdInternal, while the token request above used
                    // getPlayncAppId.
                    String url = String.format("%s/login/sso?app_id=%s&authn_token=%s&return_url=%s",
                                               NcEnvironment.get().getLoginWebUrl(),
                                               NcPlatformSdk.getAppIdInternal(),
                                               URLEncoder.encode(authnToken, "UTF-8"),
                                               URLEncoder.encode(returnUrl, "UTF-8"));
                    loadUrl(url);
                } catch (UnsupportedEncodingException ex) {
                    // On an encoding failure the progress is already dismissed and no page is
                    // loaded.
                    LogUtils.e(TAG, "UnsupportedEncodingException : ", ex);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                dismissProgress();
                // A failed token request closes the fragment without calling loadUrl.
                finish();
            }
        }, mMetaData);
    }

    /**
     * @method WebView setup
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // These two clients route every navigation and file-chooser request into this fragment.
        mWebView.setWebChromeClient(new NcWebChromeClient());
        mWebView.setWebViewClient(new NcWebViewClient());

        // webview option
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setVerticalScrollbarOverlay(true);
        // Clearing the cache and history keeps pages and back entries from earlier sessions out of
        // this one.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        // resumeTimers resumes JavaScript timers for all WebViews in the process, not only this
        // one.
        mWebView.resumeTimers();

        mWebView.getSettings().setUserAgentString(Utils.getCustomUserAgentForWebView(mWebView));
        LogUtils.d(TAG, "Web User-Agent : " + mWebView.getSettings().getUserAgentString());

        // JavaScript is needed for the javascript: URLs used by focusEmailInput and the
        // setUploadedFileInfo call.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.clearFormData();
        // Passwords and form data typed into these pages are not stored by the WebView.
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);

        // key-value storage
        mWebView.getSettings().setDomStorageEnabled(true);
        // web storage
        mWebView.getSettings().setAppCacheEnabled(true);
    }

    /**
     * Expects mFinderUri to still hold the open_finder link; its size and extensions limits and
     * the uploadUrl from the service_parameter JSON configure the helper, and uploadUrl stays ""
     * when that JSON fails to parse.
     */
    private void handleInquiryFileUpload(Uri uri) {
        String typeParam = mFinderUri.getQueryParameter("size");
        String extensionsParam = mFinderUri.getQueryParameter("extensions");
        String uploadUrl = "";
        String serviceParameter = mFinderUri.getQueryParameter("service_parameter");
        try {
            NcJSONObject jsonObject = new NcJSONObject(serviceParameter);
            uploadUrl = jsonObject.optString("uploadUrl", "");
        } catch (JSONException e) {
            LogUtils.e(TAG, "uploadUrl JSONException : %s", e);
        }

        final ImageFileUploadHelper imageFileUploadHelper = new ImageFileUploadHelper(uri, typeParam, extensionsParam, uploadUrl);
        boolean isRequest = false;
        // result codes of checkBeforeImageFileUpload
        switch (imageFileUploadHelper.checkBeforeImageFileUpload()) {
            case -4:
            case -3:
            case -2:
                showCannotFindFileDialog();
                break;
            case -5:
                showInvalidExtensionDialog(imageFileUploadHelper.getExtensions());
                break;
            case -6:
                // The size is shown in whole megabytes, rounded down.
                showSizeOverflowDialog(imageFileUploadHelper.getFileSize() / ONE_MEGABYTE);
                break;
            case -1:
                showFailDialog();
                break;
            case 0:
                isRequest = true;
            default:
                break;
        }

        if (!isRequest) {
            return;
        }

        // Both response callbacks dismiss this progress before doing anything else.
        showProgress();
        try {
            imageFileUploadHelper.sendImageFile(new MultiPartClient.IResponseHandler() {

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.d(TAG, "Multipart onResponse[response=%s]", response);
                    try {
                        NcError.Error error = NcError.Error.INQUIRY_UNKNOWN;
                        NcJSONObject nDatas = new NcJSONObject(response);
                        // The server reports "true" or an error name in "successed"; a parse
                        // failure lands in the catch and shows the generic failure dialog.
                        String result = nDatas.getString("successed");

                        switch (result) {
                            case "true" :
                                if (mWebView != null) {
                                    // The raw response is escaped for a single-quoted JavaScript
                                    // string and passed to the page's setUploadedFileInfo
                                    // function.
                                    mWebView.loadUrl(String.format("javascript:setUploadedFileInfo('%s')", Utils.getJsSingleQuotedEscapedString(response)));
                                }
                                break;
                            case "FILESERVER_ERROR" :
                                error = NcError.Error.INQUIRY_FILESERVER_ERROR;
                                showFailDialog(error);
                                break;
                            case "EXCEED_FILE_SIZE" :
                                // The server-side size rejection reuses the locally measured size
                                // for its message.
                                showSizeOverflowDialog(imageFileUploadHelper.getFileSize() / ONE_MEGABYTE);
                                break;
                            case "EXCEED_MAX_UPLOAD" :
                                error = NcError.Error.INQUIRY_EXCEED_MAX_UPLOAD;
                                showFailDialog(error);
                                break;
                            case "INVALID_FILE_TYPE" :
                                showInvalidExtensionDialog(imageFileUploadHelper.getExtensions());
                                break;
                            case "INVALID_REQUEST" :
                                error = NcError.Error.INQUIRY_INVALID_REQUEST;
                                showFailDialog(error);
                                break;
                            case "INVALID_CHANNEL" :
                                error = NcError.Error.INQUIRY_INVALID_CHANNEL;
                                showFailDialog(error);
                                break;
                            case "INVALID_TOKEN" :
                                error = NcError.Error.INQUIRY_INVALID_TOKEN;
                                showFailDialog(error);
                                break;
                            case "EXPIRED_TOKEN" :
                                error = NcError.Error.INQUIRY_EXPIRED_TOKEN;
                                showFailDialog(error);
                                break;
                            default :
                                showFailDialog();
                                break;
                        }

                    } catch (JSONException e) {
                        LogUtils.e(TAG, "executeMultiPartRequest response JSONException : %s", e);
                        showFailDialog();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    LogUtils.e(TAG, "Volley Error : " + error.toString());
                    showFailDialog();
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "executeMultiPartRequest request Exception : %s", e);
            showFailDialog();
        }

        // Reached only after an upload attempt; the early return above leaves mFinderUri set for
        // rejected files.
        mFinderUri = null;
    }

    /**
     * Title and button text come from string resources; any exception while building or showing
     * the dialog is logged and dropped.
     */
    private void showAlertDialog(String message) {
        LogUtils.e(TAG, "AlertDialog Message : %s", message);
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice"));
            builder.setMessage(message);
            builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
                                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            LogUtils.e(TAG, "AlertDialog Exception", e);
        }
    }

    private void showCannotFindFileDialog() {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_cannot_find_file"));
    }

    private void showFailDialog() {
        showFailDialog(NcError.Error.INQUIRY_UNKNOWN);
    }

    /**
     * The error's code is formatted into the localized message.
     */
    private void showFailDialog(NcError.Error error) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_server_error", error.getErrorCode()));
    }

    private void showInvalidExtensionDialog(String extensions) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_invalid_file_type", extensions));
    }

    private void showSizeOverflowDialog(long size) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_exceed_file_size", size));
    }

    /**
     * @class WebViewClient
     */
    private abstract class BaseWebViewClient extends WebViewClient {

        /**
         * Called for ncmop links whose host is neither close nor alert.
         */
        protected abstract void processUrl(Uri uri);

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            LogUtils.d(TAG, "WEB OverUrl : " + url);
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Lowercasing lets "HTTPS" or "NCMOP" match the comparisons below.
            if (!TextUtils.isEmpty(scheme)) {
                scheme = scheme.toLowerCase();
            }

            if ("http".equals(scheme) || "https".equals(scheme)) {
                // obsolete param 무시
                String extBrowserValue = uri.getQueryParameter("ext_browser");
                String wvCloseValue = uri.getQueryParameter("wv_close");
                String extractedUrl = extractObsoleteParamFromUri(url);
                if ("yes".equalsIgnoreCase(extBrowserValue)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extractedUrl));
                    startActivity(intent);
                } else {
                    // Loading the cleaned URL and then returning true replaces the original
                    // navigation with one without ext_browser or wv_close.
                    loadUrl(extractedUrl);
                }

                // wv_close applies whether the link was opened outside or loaded here.
                if ("yes".equalsIgnoreCase(wvCloseValue)) {
                    finish();
                }

            } else if (SCHEME_NC_MOP.equals(scheme)) {
                // ncmop://close
                String host = uri.getHost();
                // These host names are compared case-sensitively, unlike the equalsIgnoreCase
                // checks in processUrl.
                if ("close".equals(host)) {
                    finish();
                    return true;
                } else if ("alert".equals(host)) {
                    NcAlertDialog dialog = new NcAlertDialog(getActivity());
                    dialog.setTitle(uri.getQueryParameter("title"));
                    dialog.setMessage(uri.getQueryParameter("content"));
                    // A null listener means the confirm button only closes the dialog.
                    dialog.setPositiveButton(getString(ResourceUtils.getStringResId(getActivity(), "ncmop_common_confirm")), null);
                    dialog.show();
                    return true;
                }

                processUrl(uri);
            } else {
                // android intent
                boolean hasHandled = false;
                // "intent:" links are parsed with URI_INTENT_SCHEME so the action, package and
                // extras they encode are read; other schemes become a VIEW intent on the raw URI.
                if ("intent".equals(scheme)) {
                    hasHandled = sendUrlActionIntent(url, Intent.URI_INTENT_SCHEME);
                } else {
                    hasHandled = sendUrlActionIntent(url, 0);
                }

                if (hasHandled) {
                    return true;
                }

                // Before KitKat, a "kakaolink" link that no app handled opens the store page for a
                // fixed package.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    if ("kakaolink".equals(scheme)) {
                        Utils.showAppStore(getActivity(), "com.kakao.talk");
                        return true;
                    }
                }

                // other uri scheme
                return false;
            }

            // http(s) and ncmop links always end here, so the WebView never loads them itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every page start, including redirects; onPageFinished dismisses it.
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
            // During PlayNC login, a page whose URL carries the encoded return URL
            // "ncmop%3A%2F%2Flogin_token" is the sign-in form, so its email field gets focus.
            if (mAction == ACTION_PLAYNC_LOGIN) {
                try {
                    String tokenUrl = URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8");
                    if (url.contains(tokenUrl)) {
                        focusEmailInput(view);
                    }
                } catch (UnsupportedEncodingException ex) {
                    LogUtils.e(TAG, "UnsupportedEncodingException : ", ex);
                }
            }
        }

        public void focusEmailInput(WebView view) {
            // Walks all input elements and focuses the first one whose type is "email".
            view.loadUrl("javascript:var inputs = document.getElementsByTagName(\"input\"); "
                       + "for(var i = 0; i < inputs.length; i++) {"
                       + "if( inputs[i].getAttribute(\"type\") == \"email\") {"
                       + " inputs[i].focus(); break;} }");
        }

        public String extractObsoleteParamFromUri(String uri) {
            try {
                String result = uri.replaceAll("(&?ext_browser=yes|&?ext_browser=no|&?wv_close=yes|&?wv_close=no)", "");
                result = result.replaceAll("(\\?&)", "\\?");
                result = result.trim();
                if (result.charAt(result.length() - 1) == '?') {
                    result = result.substring(0, result.length() - 1);
                }
                return Uri.parse(result).toString();
            } catch (Exception e) {
                LogUtils.e(TAG, "extractObsoleteParamFromUri : ", e);
            }
            return uri;
        }

        /**
         * Returns false when the URL cannot be parsed, or when no app handles it and it names no
         * package; a named but missing package opens its store page and still returns true.
         */
        private boolean sendUrlActionIntent(String url, int intentUriFlag) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, intentUriFlag);
            } catch (URISyntaxException e) {
                LogUtils.e(TAG, "URISyntaxException", e);
                return false;
            }

            // With BROWSABLE added and component and selector cleared, the intent is resolved by
            // its action, data and categories, not by a target named in the link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            try {
                getActivity().startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                if (TextUtils.isEmpty(intent.getPackage())) {
                    return false;
                }

                Utils.showAppStore(getActivity(), intent.getPackage());
            }
            return true;
        }
    }

    class ThirdPartyAuthWebConstants {
        // Third-party return url(Custom)
        public static final String RETURN_URL_SCHEME = "ncmop";

        public static final String RETURN_URL_SCHEME_DELIMITER = "://";

        // Third-party return url(Host)
        public static final String RETURN_URL_HOST = "nc_authn_token";

        // Third-party server query
        public static final String THIRDPARTY_AUTH_WEB_QUERY_APP_ID = "app_id";

        public static final String THIRDPARTY_AUTH_WEB_QUERY_RETURN_URL = "return_uri";

        public static final String URL_GET_ACCESSTOKEN = "/login/accesstoken";

        public static final String URL_GET_AUTHNTOKEN = "/login/authntoken";

        public static final String THIRDPARTY_CALLBACK_QUERY_AUTHNTOKEN_PARAMETER = "authn_token";
    }

    /**
     * processUrl acts on the link host; branches that do not return early reach the finish call at
     * the end.
     */
    private class NcWebViewClient extends BaseWebViewClient {

        @Override
        public void processUrl(Uri uri) {
            String host = uri.getHost();

            // plaync login
            if (LOGIN_TOKEN.equalsIgnoreCase(host)) {
                String authnToken = uri.getQueryParameter("authn_token");
                if (TextUtils.isEmpty(authnToken)) {
                    // plaync login fail
                    finish();
                    return;
                }

                showProgress();
                if (mActionCode != ACTION_CODE_PLAYNC_LOGIN) {
                    return;
                }
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN,
                                                             true, authnToken);
                dismissProgress();

                // ncmop://open_finder
            } else if (OPEN_FINDER.equalsIgnoreCase(host)) {
                // Stored before the async permission check because that callback and the later
                // gallery result both read it.
                mFinderUri = uri;

                // Only type=image opens the gallery; a denied permission clears mFinderUri, and a
                // failed check or unreadable result shows the generic failure dialog, and this
                // branch never closes the fragment.
                NcPlatformSdk.checkRuntimePermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.isSucceed()) {
                            try {
                                boolean isGranted = result.getData().getBoolean("is_granted_all");
                                if (isGranted) {
                                    LogUtils.d(TAG, "File Upload Button Scheme Uri[uri=%s]", mFinderUri.toString());
                                    String type = mFinderUri.getQueryParameter("type");
                                    String serviceType = mFinderUri.getQueryParameter("service_type");
                                    if ("image".equalsIgnoreCase(type)) {
                                        Intent intent = new Intent(Intent.ACTION_PICK);
                                        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        int requestCode = 0;
                                        if ("inquiry".equals(serviceType)) {
                                            requestCode = REQUEST_INQUIRY_GALLERY;
                                        }
                                        startActivityForResult(intent, requestCode);
                                    }
                                } else {
                                    mFinderUri = null;
                                }
                                return;
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "checkRuntimePermission JSONException : %s", e);
                            }
                        } else {
                            LogUtils.e(TAG, "checkRuntimePermission fail");
                        }
                        showFailDialog();
                    }
                });
                return;
            } else if (SIGN_UP.equalsIgnoreCase(host)) {
                String loginToken = uri.getQueryParameter(LOGIN_TOKEN);
                // The token from the link, which may be null, is delivered only in the sign-up
                // flow.
                if (mAction != ACTION_CODE_SIGN_UP) {
                    return;
                }
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SIGN_UP,
                                                             true, loginToken);
                dismissProgress();
            // third-party login result
            } else if (ThirdPartyAuthWebConstants.RETURN_URL_HOST.equalsIgnoreCase(host)) {
                String authnToken = uri.getQueryParameter(ThirdPartyAuthWebConstants.THIRDPARTY_CALLBACK_QUERY_AUTHNTOKEN_PARAMETER);
                LogUtils.d(TAG, "uri authn_token received: " + !TextUtils.isEmpty(authnToken));
                // The token is forwarded even when empty, with true and the provider code;
                // response closes the fragment.
                response(true, authnToken, mAuthProvider);
                return;

            // open external browser with url
            } else if (OPEN_EXTERNAL_BROWSER.equalsIgnoreCase(host)) {
                String url = uri.getQueryParameter("url");
                String wvCloseValue = uri.getQueryParameter("wv_close");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                // The WebView stays open unless wv_close is "yes", in any letter case.
                if (!"yes".equalsIgnoreCase(wvCloseValue)) {
                    return;
                }

                // web event
            } else {
                // Links with no host are ignored; any other host is handed to
                // WebViewReceiverHandler.
                if (TextUtils.isEmpty(host)) {
                    return;
                }

                WebViewReceiverHandler.onReceive(0, uri);

                String wvCloseValue = uri.getQueryParameter("wv_close");
                // The value is lowercased so "YES" also closes the WebView.
                if (!TextUtils.equals(wvCloseValue == null ? null : wvCloseValue.toLowerCase(), "yes")) {
                    return;
                }
            }
            // Reached after a delivered login or sign-up token, or when wv_close=yes came with an
            // external-browser or web-event link.
            finish();
        }

        /**
         * The arguments (success flag, token, provider code) go unchanged as the WEB_LOGIN
         * callback values, and the fragment then closes.
         */
        private void response(Object... objects) {
            showProgress(false, false);

            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, objects);

            dismissProgress();
            finish();
        }
    }

    private class NcWebChromeClient extends WebChromeClient {

        /**
         * Left empty; the spinner is driven by onPageStarted and onPageFinished.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        // File chooser callback for WebViews without onShowFileChooser
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            LogUtils.d(TAG, "openFileChooser (API Version : %d", Build.VERSION.SDK_INT);
            // onActivityResult answers this for REQUEST_CODE_INPUT_FILE and then clears it.
            mFilePathCallback = callback;
            imageChooser();
        }

        /**
         * 이것은 안드로이드 LOLLIPOP, 롤리팝을 위해 만들어 졌습니다
         * @param webView webView
         * @param filePathCallback filePathCallback
         * @param fileChooserParams fileChooserParams
         * @return boolean
         */
        @Override
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            LogUtils.d(TAG, "onShowFileChooser (API Version : %d", Build.VERSION.SDK_INT);

            // A still-pending earlier request is answered with null before the new callback
            // replaces it.
            if (mFilesPathCallback != null) {
                mFilesPathCallback.onReceiveValue(null);
            }

            mFilesPathCallback = filePathCallback;
            imageChooser();
            // Returning true tells the WebView this client will answer filePathCallback.
            return true;
        }

        /**
         * Opens the image chooser after the permission check completes, without reading the
         * result.
         */
        private void imageChooser() {
            NcPlatformSdk.checkRuntimePermission(getActivity(),
                                                 Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                 new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            getContentIntent.setType(TYPE_IMAGE);
                            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                            chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                            startActivityForResult(chooserIntent, REQUEST_CODE_INPUT_FILE);
                        }
                    });
        }
    }

    /**
     * Builds the first URL for the PLAYNC, FACEBOOK and GOOGLE login actions and for the
     * third-party provider login.
     */
    static class UrlBuilder {
        static String build(int action) {
            return build(action, null, -1);
        }

        /**
         * A positive actionCode is appended after the caller's parameters, so 103 adds
         * action_code=103; -1 adds nothing.
         */
        static String build(int action, Map<String, String> parameters, int actionCode) {
            String baseUrl = null;
            switch (action) {
                case ACTION_PLAYNC_LOGIN:
                    baseUrl = buildPlayncLoginUrl("/login/signin");
                    break;

                case ACTION_FACEBOOK_LOGIN:
                    baseUrl = buildLoginUrl("/login/facebook/signin");
                    break;

                case ACTION_GOOGLE_LOGIN:
                    baseUrl = buildLoginUrl("/login/google/signin");
                    break;
            }
            String url = Utils.addParameterToUrl(baseUrl, parameters);

            if (actionCode > 0) {
                Map<String, String> actionCodeParams = new HashMap<>();
                actionCodeParams.put("action_code", String.valueOf(actionCode));
                url = Utils.addParameterToUrl(url, actionCodeParams);
            }
            return url;
        }

        private static String buildLoginUrl(String subPath) {
            StringBuffer sb = new StringBuffer();
            sb.append(NcEnvironment.get().getLoginWebUrl()).append(subPath);
            try {
                sb.append("?")
                .append("app_id=").append(NcPlatformSdk.getAppIdInternal()).append("&")
                .append("target_app_id=").append(NcPlatformSdk.getAppIdInternal()).append("&")
                .append("return_url=").append(URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                LogUtils.e(TAG, "UnsupportedEncodingException : ", ex);
            }
            return sb.toString();
        }

        /**
         * Differs from buildLoginUrl only by adding hide_external_login_button=true.
         */
        private static String buildPlayncLoginUrl(String subPath) {
            StringBuffer sb = new StringBuffer();
            sb.append(NcEnvironment.get().getLoginWebUrl()).append(subPath);
            try {
                sb.append("?")
                .append("app_id=").append(NcPlatformSdk.getAppIdInternal()).append("&")
                .append("target_app_id=").append(NcPlatformSdk.getAppIdInternal()).append("&")
                .append("return_url=").append(URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8")).append("&")
                .append("hide_external_login_button=").append("true");
            } catch (UnsupportedEncodingException ex) {
                LogUtils.e(TAG, "UnsupportedEncodingException : ", ex);
            }
            return sb.toString();
        }

        private static String buildThirdPartyAuthWebUrl(String authProvider) {
            String baseWebUrl = NcEnvironment.get().getThirdpartyAuthWebUrl();
            String returnUrl = SCHEME_NC_MOP + ThirdPartyAuthWebConstants.RETURN_URL_SCHEME_DELIMITER + ThirdPartyAuthWebConstants.RETURN_URL_HOST;
            try {
                returnUrl = URLEncoder.encode(returnUrl, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                LogUtils.e(TAG, "buildThirdPartyAuthWebUrl - " + ex.getMessage());
            }
            String requestUrl = String.format("%s/%s%s", baseWebUrl, authProvider, ThirdPartyAuthWebConstants.URL_GET_AUTHNTOKEN);

            requestUrl = UriBuilder.create()
                            .path(requestUrl)
                            .param(ThirdPartyAuthWebConstants.THIRDPARTY_AUTH_WEB_QUERY_RETURN_URL, returnUrl)
                            .param(ThirdPartyAuthWebConstants.THIRDPARTY_AUTH_WEB_QUERY_APP_ID, NcPlatformSdk.getAppId())
                            .toString();

            LogUtils.d(TAG, "requestUrl: " + requestUrl);

            return requestUrl;
        }
    }
}
