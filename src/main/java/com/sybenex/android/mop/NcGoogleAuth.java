package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * Provides GooglePlayGame Authentication.
 */
public class NcGoogleAuth {

    /**
     * Static entry points for Google Play Games sign-in, state and tokens. Every method requires a
     * non-null activity and passes false as the third Validate argument.
     */
    private static final String TAG = NcGoogleAuth.class.getSimpleName();

    /** <i class="ko">게임서버 인증 토큰을 받아온다</i> Gets GameServer Authentication token.
     *
     * <p>Account 서비스를 통해 Google Play Game 연동을 한 경우에 사용하는 API 입니다.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void getGooglePlayGameAuthnToken(final Activity activity, final NcCallback callback) {
        // Forwards a null metaData.
        getGooglePlayGameAuthnToken(activity, callback, null);
    }

    /** <i class="ko">게임서버 인증 토큰을 받아온다</i> Gets GameServer Authentication token.
     *
     * <p>Account 서비스를 통해 Google Play Game 연동을 한 경우에 사용하는 API 입니다.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void getGooglePlayGameAuthnToken(final Activity activity, final NcCallback callback,
            final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "getGooglePlayGameAuthnToken", NcDomain.NcGoogleAuth_GetGooglePlayGameAuthnToken);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // The activity check is the only validator. A null activity stops the call before
        // GoogleAuthManager is reached.
        Validate validate = new Validate(wrappedCallback, meta, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The token is delivered through the wrapped callback.
        GoogleAuthManager.get().getGooglePlayGameAuthnToken(activity, wrappedCallback, meta);
    }

    /** <i class="ko">구글 플레이 게임 로그인 여부를 얻는다</i> Gets Google Play Game isLoggedIn.
     *
     * <p>결과는 <i>true</i> or <i>false</i> 입니다.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void getGooglePlayGameLoginState(final Activity activity, final NcCallback callback) {
        // Forwards a null metaData.
        getGooglePlayGameLoginState(activity, callback, null);
    }

    /** <i class="ko">구글 플레이 게임 로그인 여부를 얻는다</i> Gets Google Play Game isLoggedIn.
     *
     * <p>결과는 <i>true</i> or <i>false</i> 입니다.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void getGooglePlayGameLoginState(final Activity activity, final NcCallback callback,
            final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "getGooglePlayGameLoginState", NcDomain.NcGoogleAuth_GetGooglePlayGameLoginState);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // Unlike NcFacebookAuth.getFacebookLoginState, this state query needs an activity.
        Validate validate = new Validate(wrappedCallback, meta, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The state is delivered through the wrapped callback.
        GoogleAuthManager.get().getGooglePlayGameLoginState(activity, wrappedCallback, meta);
    }

    /** <i class="ko">구글 플레이 게임 로그인을 시도한다</i> Try Google Play Game Login.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void loginGooglePlayGame(final Activity activity, final NcCallback callback) {
        // Forwards a null metaData.
        loginGooglePlayGame(activity, callback, null);
    }

    /** <i class="ko">구글 플레이 게임 로그인을 시도한다</i> Try Google Play Game Login.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void loginGooglePlayGame(final Activity activity, final NcCallback callback,
            final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "loginGooglePlayGame", NcDomain.NcGoogleAuth_LoginGooglePlayGame);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // As in NcFacebookAuth.loginFacebook, the literal 1 is passed to the manager unchanged.
        GoogleAuthManager.get().loginGooglePlayGame(activity, wrappedCallback, 1, meta);
    }

    /** <i class="ko">구글 플레이 게임 로그아웃한다</i> Try Google Play Game Logout.
     *
     * <p>구글 플레이 게임에서 플랫폼 계정을 제거한다. 사실상의 로그아웃.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void logoutGooglePlayGame(final Activity activity, final NcCallback callback) {
        // Forwards a null metaData.
        logoutGooglePlayGame(activity, callback, null);
    }

    /** <i class="ko">구글 플레이 게임 로그아웃한다</i> Try Google Play Game Logout.
     *
     * <p>구글 플레이 게임에서 플랫폼 계정을 제거한다. 사실상의 로그아웃.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void logoutGooglePlayGame(final Activity activity, final NcCallback callback,
            final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "logoutGooglePlayGame", NcDomain.NcGoogleAuth_LogoutGooglePlayGame);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // Logout needs an activity, like the other calls in this class.
        Validate validate = new Validate(wrappedCallback, meta, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The outcome is reported through the wrapped callback.
        GoogleAuthManager.get().logoutGooglePlayGame(activity, wrappedCallback, meta);
    }
}
