package com.sybenex.android.mop.simpleauth.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.simpleauth.common.SimpleAuthEnviroment;
import com.sybenex.android.mop.simpleauth.common.SimpleAuthInternalCallbackErrorUtil;
import com.sybenex.android.mop.simpleauth.common.data.SharedAuthParams;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Web login screen; returns the authn token from the ncmop://login_token redirect.
 */
public class NcSimpleAuthWebActivity extends AccountAuthenticatorActivity {
    public static final String TAG = NcSimpleAuthWebActivity.class.getSimpleName();
    
    /**
     * Sent to the page as return_url; NcWebViewClient matches its scheme and host without regard
     * to case.
     */
    static final String SCHEME_NC_MOP = "ncmop";
    static final String LOGIN_TOKEN = "login_token";
    static final String SCHEME_LOGIN_TOKEN = SCHEME_NC_MOP + "://" + LOGIN_TOKEN;
    
    /**
     * Values for INTENT_PARAM_BEHAVIOR. Here only ANOTHER_ACCOUNT changes the UI by showing the
     * previous button, and NcSimpleAuthLoginActivity compares the echoed value.
     */
    public static final int REQUEST_BEHAVIOR_CLIENT = 2001;
    public static final int REQUEST_BEHAVIOR_SETTINGS_ACCOUNT = 2002;
    
    public static final int REQUEST_BEHAVIOR_SIMPLE_AUTH_ANOTHER_ACCOUNT = 2003;
    public static final int REQUEST_BEHAVIOR_SIMPLE_AUTH_EMPTY_ACCOUNT = 2004;


    public static final String INTENT_PARAM_BEHAVIOR = "intent_param_behavior";
    
    /**
     * CANCELED is sent by the previous button and the back key, CLOSED by the close button; the
     * login screen stays open only for CANCELED in another-account mode.
     */
    public static final int MY_RESULT_CANCELED = 9001;
    public static final int MY_RESULT_CLOSED = 9002;
    
    private WebView mWebView;

    /**
     * Produces base +
     * "/login/signin?&app_id=…&target_app_id=…&return_url=ncmop%3A%2F%2Flogin_token&hide_external_login_button=true",
     * plus login_name and login_error_code when set. Resetting both afterwards limits the prefill
     * to one page load.
     */
    private static String buildPlayncLoginUrl() {
        StringBuffer sb = new StringBuffer();

        sb.append(SimpleAuthEnviroment.get().getLoginWebUrl());
        
        try {
            sb.append("/login/signin?");
            sb.append("&").append("app_id=").append("YOUR_APP_ID");
            sb.append("&").append("target_app_id=").append("YOUR_APP_ID");
            sb.append("&").append("return_url=").append(URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8"));

            sb.append("&").append("hide_external_login_button=").append("true");
            
            if(false == TextUtils.isEmpty(SharedAuthParams.get().getLoginName())) {
                sb.append("&").append("login_name=").append(URLEncoder.encode(SharedAuthParams.get().getLoginName(), "UTF-8"));
            }
            
            if(SharedAuthParams.get().getLoginErrorCode() != null) {
                sb.append("&").append("login_error_code=").append(SharedAuthParams.get().getLoginErrorCode());
            }
            
            // init
            SharedAuthParams.get().setLoginName(null);
            SharedAuthParams.get().setLoginErrorCode(null);

        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
        }
        
        return sb.toString();
    }
    
    private void loadUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        
        if(TextUtils.isEmpty(scheme)) {
            url = "http://" + url;
        }
        
        if(mWebView != null) {
            LogUtils.d(TAG, "WEB LoadUrl : " + url);
            mWebView.loadUrl(url);
        }
    }
    
    private class NcWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost(); 
                    
            if (SCHEME_NC_MOP.equalsIgnoreCase(scheme) && LOGIN_TOKEN.equalsIgnoreCase(host)) {
                String authnToken = uri.getQueryParameter("authn_token");

                responseAndFinish(true, authnToken);
                return true;
            }
            return false;
        }
    }
    
    private class NcWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }
    
    /**
     * Every outcome, including cancels, is wrapped in the "data" extra with RESULT_OK.
     */
    private void responseAndFinish(Object... params) { 
        Intent intent = new Intent();
        intent.putExtra("data", params);
        
        setResult(RESULT_OK, intent);
        finish();
    }
    
    
    private void setupUi() {
        mWebView = (WebView) findViewById(ResourceUtils.getIdResId(this, "webview"));
        ImageButton prevBtn = (ImageButton) findViewById(ResourceUtils.getIdResId(this, "prev_btn"));
        
        // Defaults to -1 without the extra; the previous button is shown only in another-account
        // mode, otherwise it keeps its layout visibility.
        int requestBehavior = getIntent().getIntExtra(INTENT_PARAM_BEHAVIOR, -1);
        if(requestBehavior == REQUEST_BEHAVIOR_SIMPLE_AUTH_ANOTHER_ACCOUNT) {
            prevBtn.setVisibility(View.VISIBLE);
            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object[] saError = SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, NcError.Error.USER_CANCELED.getErrorCode(), NcError.Error.USER_CANCELED.toString(), MY_RESULT_CANCELED);
                        
                    responseAndFinish(saError);
                    return;                    
                }
            });
        }
        
        ImageButton closeBtn = (ImageButton) findViewById(ResourceUtils.getIdResId(this, "close_btn"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Object[] saError = SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, NcError.Error.USER_CANCELED.getErrorCode(), NcError.Error.USER_CANCELED.toString(), MY_RESULT_CLOSED);
                
                responseAndFinish(saError);
            }
        });
        
    }
    
    /**
     * 로그인 화면에서 onBackPressed (폰의 물리적인 뒤로가기 버튼)를 지원한다면,
     * onBackPressed()에서 Cancel 처리해야 한다.
     */
    @Override
    public void onBackPressed() {
        Object[] saError = SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, NcError.Error.USER_CANCELED.getErrorCode(), NcError.Error.USER_CANCELED.toString(), MY_RESULT_CANCELED);
        responseAndFinish(saError);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        mWebView.setWebChromeClient(new NcWebChromeClient());
        mWebView.setWebViewClient(new NcWebViewClient());

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setVerticalScrollbarOverlay(true);

        // Cache 미사용
        mWebView.clearCache(true);
        // Cache and history are cleared before the first load so no earlier sign-in page or state
        // is reused.
        mWebView.clearHistory();
        // resumeTimers applies to all WebViews in the process, not just this one.
        mWebView.resumeTimers();
        
        mWebView.getSettings().setUserAgentString(Utils.getCustomUserAgentForWebView(mWebView));

        LogUtils.d(TAG, "Web User-Agent : " + mWebView.getSettings().getUserAgentString());

        // 자바 스크립트 활성화
        mWebView.getSettings().setJavaScriptEnabled(true);


        // 웹뷰에서 패스워드 비노출
        mWebView.getSettings().setSavePassword(false);

        // 웹 폼데이터 저장 안함
        mWebView.getSettings().setSaveFormData(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "===== onCreate =====");

        setContentView(ResourceUtils.getLayoutResId(this, "ncmop_sa_activity_web"));

        setupUi();
        setupWebView();
        // The order matters: setupUi assigns mWebView, setupWebView needs it, and loading comes
        // last so NcWebViewClient is in place to catch the redirect.
        loadUrl(buildPlayncLoginUrl());
    }
}
