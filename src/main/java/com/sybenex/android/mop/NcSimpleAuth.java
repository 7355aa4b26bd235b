package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

/**
 * <p>
 * 간편 회원 로그인 API 입니다.<br/>
 * 이메일 아이디와 비밀번호 입력창만 제공하며 그 외에 다른 Splash, Navigation View 등은 제공되지 않습니다.
 * com.sybenex.android.mop.common.dialog.SimpleAuthDialog Navigation bar의 타이틀은 TextView#setText(R.string.cs_promo_simpleauth_title)으로 설정 가능합니다.
 */
@Deprecated
public class NcSimpleAuth {
    /**
     * Used as the class name in the setApiInfo calls below.
     */
    private static final String TAG = "NcSimpleAuth";

    /**
     * 간편 회원 로그인을 시작합니다.
     * Parent activity로 전달된 onActivityResult를 호출해야 합니다.
     *
     * @param activity 상위 activity
     * @param options {@link com.sybenex.android.mop.NcConsts.OptionID DETERMINED_PID} 계정 PID, PID를 알고 있는 경우 PID 입력시 PID로 로그인, Default : null
     *        {@link com.sybenex.android.mop.NcConsts.OptionID FORCED_LOGIN} 강제 로그인에 대한 option(로딩 화면만 표시), Default : false
     *        {@link com.sybenex.android.mop.NcConsts.OptionID LOGIN_HIDE_FOOTER} simpleauth view에 flatform auth footer 로그인/회원가입 버튼 표시 여부(true : 표시, false : 미 표시), Default : false.
     *        {@link com.sybenex.android.mop.NcConsts.OptionID LOGIN_SET_REGART_MAIL_RECEIVER_DESIRED} 마켓팅 메일에 대한 수신 여부(true : 수신, false : 수신 거부), Default : false
     *        {@link com.sybenex.android.mop.NcConsts.OptionID LOGIN_SHOW_SIGN_UP} 회원가입 화면 출력 여부(true : 출력), Default : false.
     *        {@link com.sybenex.android.mop.NcConsts.OptionID COUNTRY_CODE} 국가코드 값을 임의로 설정, string value, Default : null
     *        {@link com.sybenex.android.mop.NcConsts.OptionID NAV_TITLE_TYPE} Navigation 타이틀 설정(0 : 기본값, 1 : 로그인, 2 : 회원가입), string type, Default : 0
     *        {@link com.sybenex.android.mop.NcConsts.OptionID TERMS_TYPE} 약관 타입(default 값은 체크 필수 선택인 타입)(0 : 기본값, 1 : EASTONE + Marketingterms약관), string type, Default : 0
     *        {@link com.sybenex.android.mop.NcConsts.OptionID LOGIN_DISABLE_GUESTLOGIN} simpleauth view에 게스트 로그인 버튼 표시 여부, Default(false: 보이기), 값(true:숨기기)
     * @param callback result callback
     * @deprecated
     */
    @Deprecated
    public static void showLogin(Activity activity, Map<String, String> options, NcCallback callback) {
        showLogin(activity, options, callback, null);
    }

    /**
     * 간편 회원 로그인을 시작합니다.
     * Parent activity로 전달된 onActivityResult를 호출해야 합니다.
     *
     * @param activity 상위 activity
     * @param options {@link com.sybenex.android.mop.NcConsts.OptionID DETERMINED_PID} 계정 PID, PID를 알고 있는 경우 PID 입력시 PID로 로그인, Default : null
     *        {@link com.sybenex.android.mop.NcConsts.OptionID FORCED_LOGIN} 강제 로그인에 대한 option(로딩 화면만 표시), Default : false
     *        {@link com.sybenex.android.mop.NcConsts.OptionID LOGIN_HIDE_FOOTER} simpleauth view에 flatform auth footer 로그인/회원가입 버튼 표시 여부(true : 표시, false : 미 표시), Default : false.
     *        {@link com.sybenex.android.mop.NcConsts.OptionID LOGIN_SET_REGART_MAIL_RECEIVER_DESIRED} 마켓팅 메일에 대한 수신 여부(true : 수신, false : 수신 거부), Default : false
     *        {@link com.sybenex.android.mop.NcConsts.OptionID LOGIN_SHOW_SIGN_UP} 회원가입 화면 출력 여부(true : 출력), Default : false.
     *        {@link com.sybenex.android.mop.NcConsts.OptionID COUNTRY_CODE} 국가코드 값을 임의로 설정, string value, Default : null
     *        {@link com.sybenex.android.mop.NcConsts.OptionID NAV_TITLE_TYPE} Navigation 타이틀 설정(0 : 기본값, 1 : 로그인, 2 : 회원가입), string type, Default : 0
     *        {@link com.sybenex.android.mop.NcConsts.OptionID TERMS_TYPE} 약관 타입(default 값은 체크 필수 선택인 타입)(0 : 기본값, 1 : EASTONE + Marketingterms약관), string type, Default : 0
     *        {@link com.sybenex.android.mop.NcConsts.OptionID LOGIN_DISABLE_GUESTLOGIN} simpleauth view에 게스트 로그인 버튼 표시 여부, Default(false: 보이기), 값(true:숨기기)
     * @param callback result callback
     * @param meta meta data
     * @deprecated
     */
    @Deprecated
    public static void showLogin(Activity activity, Map<String, String> options, NcCallback callback, MetaData meta) {
        // The caller's meta, or a new one when null, is labelled before wrapping, so the wrapped
        // callback logs under showLogin.
        meta = MetaData.get(meta).setApiInfo(TAG, "showLogin", NcDomain.NcSimpleAuth_ShowLogin);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        // The options map is only logged. Its keys and values are not checked, so a null or
        // unknown option reaches SimpleAuthManager unchanged.
        v.setLog("params=%s", options);
        // Activity is the only required argument. The result is delivered through the parent
        // activity's onActivityResult, so a null activity is rejected before any view opens.
        v.addValidator(new NotNullValidator("activity", activity));
        if (!v.isValid()) {
            return;
        }
        SimpleAuthManager.get().showLogin(activity, options, cb, meta);
    }

    /**
     * SimpleAuth에 대한 간편로그인 스플래시 뷰를 오픈합니다.
     * 로그인 뷰에서 처리된 결과는 parent 액티비티의 onActivityResult 메서드를 통해서 전달됩니다.
     *
     * @param activity 인증 적용 대상(parent) 액티비티
     * @param callback result callback
     */
    private static void showLoginView(Activity activity, final NcCallback callback) {
        // These private entry points take no meta parameter, so each call labels a meta obtained
        // with no argument.
        MetaData meta = MetaData.get().setApiInfo(TAG, "showLoginView",
            NcDomain.NcSimpleAuth_ShowLoginView);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        // Validation and the early return follow the same pattern as showLogin, with activity as
        // the only required argument.
        v.addValidator(new NotNullValidator("activity", activity));
        if (!v.isValid()) {
            return;
        }
        SimpleAuthManager.get().showLoginView(activity, cb, meta);
    }

    /**
     * SimpleAuth에 대한 간편로그인 WebView를 오픈합니다.
     * 로그인 뷰에서 처리된 결과는 parent 액티비티의 onActivityResult 메서드를 통해서 전달됩니다.
     *
     * @param activity 인증 적용 대상(parent) 액티비티
     * @param callback result callback
     */
    private static void showLoginWebView(Activity activity, final NcCallback callback) {
        MetaData meta = MetaData.get().setApiInfo(TAG, "showLoginWebView",
            NcDomain.NcSimpleAuth_ShowLoginWebView);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        // A null activity stops the call here, before SimpleAuthManager is asked to open the
        // WebView.
        v.addValidator(new NotNullValidator("activity", activity));
        if (!v.isValid()) {
            return;
        }
        SimpleAuthManager.get().showLoginWebView(activity, cb, meta);
    }
}
