package com.sybenex.android.mop;

import android.app.Activity;

import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * Provides Facebook Share API.
 */
public class NcFacebookShare {

    /**
     * Static entry point for the Facebook share-link dialog. It delegates to FacebookShareManager
     * after the usual meta, wrap and validate steps.
     */
    private static final String TAG = NcFacebookShare.class.getSimpleName();

    /** <i class="ko">페이스북 공유 다이얼로그를 표시합니다</i> Shows Facebook Share Dialog.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param contentUrl 컨텐츠의 URL <i class="ko">컨텐츠 URL</i>
     * @param mode 공유 다이얼로그 형태
     *             <i class="ko">공유 다이얼로그 형태</i><br>{@link ShareDialog.Mode}
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void showFacebookShareLink(final Activity activity, final String contentUrl,
            final ShareDialog.Mode mode, final NcCallback callback) {
        // Forwards a null metaData.
        showFacebookShareLink(activity, contentUrl, mode, callback, null);
    }

    /** <i class="ko">페이스북 공유 다이얼로그를 표시합니다</i> Shows Facebook Share Dialog.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param contentUrl 컨텐츠의 URL <i class="ko">컨텐츠 URL</i>
     * @param mode 공유 다이얼로그 형태
     *             <i class="ko">공유 다이얼로그 형태</i><br>{@link ShareDialog.Mode}
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void showFacebookShareLink(final Activity activity, final String contentUrl,
            final ShareDialog.Mode mode, final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "showFacebookShareLink", NcDomain.NcFacebookShare_ShowFacebookShareLink);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        validate.addValidator(new NotNullValidator("activity", activity));
        // contentUrl uses NotEmptyValidator, while activity and mode only need to be non-null, so
        // an empty URL is rejected along with null.
        validate.addValidator(new NotEmptyValidator("contentUrl", contentUrl));
        // mode is one of the ShareDialog.Mode values and must be given; no default mode is chosen
        // here.
        validate.addValidator(new NotNullValidator("mode", mode));
        if (!validate.isValid()) {
            return;
        }

        // contentUrl is passed as a string; it is not parsed or checked as a URL here.
        FacebookShareManager.get().showFacebookShareLink(activity, contentUrl, mode, wrappedCallback, meta);
    }
}
