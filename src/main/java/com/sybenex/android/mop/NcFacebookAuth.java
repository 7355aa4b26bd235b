package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * Provides Facebook Authentication.
 */
public class NcFacebookAuth {

    /**
     * Static entry points for Facebook login, link state and access tokens. Each overload without
     * metaData forwards null. Every call runs in the same order: build meta, wrap the callback,
     * validate, then hand off to FacebookAuthManager.
     */
    private static final String TAG = NcFacebookAuth.class.getSimpleName();

    /** <i class="ko">페이스북 접근 토큰을 얻는다</i> Gets Facebook access-token.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void getFacebookAccessToken(final Activity activity, final NcCallback callback) {
        // Forwards a null metaData, which MetaData.get receives in the full overload.
        getFacebookAccessToken(activity, callback, null);
    }

    /** <i class="ko">페이스북 접근 토큰을 얻는다</i> Gets Facebook access-token.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void getFacebookAccessToken(final Activity activity, final NcCallback callback, final MetaData metaData) {
        // The API info is set on meta before the callback is wrapped, so the wrapper already
        // carries this method's name and domain.
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "getFacebookAccessToken", NcDomain.NcFacebookAuth_GetFacebookAccessToken);
        
        // From here on, results and validation failures go through this wrapped callback, never
        // the raw one.
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // This passes false as a third Validate argument. getFacebookLoginState, linkFacebook and
        // revokeFacebookAllPermissions use the two-argument form, so keep the choice per method
        // when editing.
        Validate validate = new Validate(wrappedCallback, meta, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        // With a null activity the method returns here and FacebookAuthManager is never reached.
        if (!validate.isValid()) {
            return;
        }

        FacebookAuthManager.get().getFacebookAccessToken(activity, wrappedCallback, meta);
    }

    /** <i class="ko">페이스북 로그인 여부를 얻는다</i> Gets Facebook isLoggedIn.
     *
     * 결과는 <i>true</i> or <i>false</i>.
     *
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void getFacebookLoginState(final NcCallback callback) {
        getFacebookLoginState(callback, null);
    }

    /** <i class="ko">페이스북 로그인 여부를 얻는다</i> Gets Facebook isLoggedIn.
     *
     * 결과는 <i>true</i> or <i>false</i>.
     *
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void getFacebookLoginState(final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "getFacebookLoginState", NcDomain.NcFacebookAuth_GetFacebookLoginState);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // No validators are added, so only the checks Validate makes on its own apply before the
        // manager call.
        Validate validate = new Validate(wrappedCallback, meta);
        if (!validate.isValid()) {
            return;
        }

        FacebookAuthManager.get().getFacebookLoginState(wrappedCallback, meta);
    }

    /** <i class="ko">페이스북 계정과 플랫폼 계정을 연동한다</i> Link Facebook account to platform account.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void linkFacebook(final Activity activity, final NcCallback callback) {
        linkFacebook(activity, callback, null);
    }

    /** <i class="ko">페이스북 계정과 플랫폼 계정을 연동한다</i> Link Facebook account to platform account.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void linkFacebook(final Activity activity, final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "linkFacebook", NcDomain.NcFacebookAuth_LinkFacebook);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // Unlike getFacebookAccessToken and loginFacebook, this uses the two-argument Validate
        // constructor even though it also requires an activity.
        Validate validate = new Validate(wrappedCallback, meta);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        FacebookAuthManager.get().linkFacebook(activity, wrappedCallback, meta);
    }

    /** <i class="ko">페이스북 로그인을 시도한다</i> Try Facebook login.
     *
     * @param activity Facebook login을 진행할 액티비티 <i class="ko">페이스북 로그인을 진행할 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void loginFacebook(final Activity activity, final NcCallback callback) {
        loginFacebook(activity, callback, null);
    }

    /** <i class="ko">페이스북 로그인을 시도한다</i> Start Facebook Login.
     *
     * @param activity Facebook login을 진행할 액티비티 <i class="ko">페이스북 로그인을 진행할 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void loginFacebook(final Activity activity, final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "loginFacebook", NcDomain.NcFacebookAuth_LoginFacebook);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The literal 1 is passed unchanged to the manager. This is the only call in this class
        // that passes such an extra argument.
        FacebookAuthManager.get().loginFacebook(activity, wrappedCallback, 1, meta);
    }

    /** <i class="ko">페이스북에 권한 철회를 요청한다</i> Try Facebook AllPermission removing.
     *
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void revokeFacebookAllPermissions(final NcCallback callback) {
        revokeFacebookAllPermissions(callback, null);
    }

    /** <i class="ko">페이스북에 권한 철회를 요청한다</i> Try Facebook AllPermission removing.
     *
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void revokeFacebookAllPermissions(final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "revokeFacebookAllPermissions", NcDomain.NcFacebookAuth_RevokeFacebookAllPermissions);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // As in getFacebookLoginState, nothing but the callback and meta reach the manager, so
        // there are no arguments to check.
        Validate validate = new Validate(wrappedCallback, meta);
        if (!validate.isValid()) {
            return;
        }

        FacebookAuthManager.get().revokeFacebookAllPermissions(wrappedCallback, meta);
    }
}
