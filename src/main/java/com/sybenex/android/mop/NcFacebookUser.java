package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.Validate;

/**
 * Provides Facebook User API.
 */
public class NcFacebookUser {

    /**
     * Static entry point for the Facebook user id. It takes no arguments beyond the callback and
     * metaData.
     */
    private static final String TAG = NcFacebookUser.class.getSimpleName();

    /** <i class="ko">페이스북 아이디를 얻는다</i> Gets Facebook Id.
     * 
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void getFacebookUserId(final NcCallback callback) {
        // Forwards a null metaData.
        getFacebookUserId(callback, null);
    }

    /**  <i class="ko">페이스북 아이디를 얻는다</i> Gets Facebook Id.
     *
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void getFacebookUserId(final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "getFacebookUserId", NcDomain.NcFacebookUser_GetFacebookUserId);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // No validators are added; only the checks Validate makes on its own can stop the call.
        Validate validate = new Validate(wrappedCallback, meta);
        if (!validate.isValid()) {
            return;
        }

        // The id is delivered through the wrapped callback, not returned.
        FacebookUserManager.get().getFacebookUserId(wrappedCallback, meta);
    }

}
