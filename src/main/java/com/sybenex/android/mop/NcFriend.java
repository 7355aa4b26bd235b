package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * Provides Platform Friend API.
 */
public class NcFriend {

    /**
     * Static entry point for platform friend lists. Unlike the Facebook classes it needs no
     * activity.
     */
    private static final String TAG = NcFriend.class.getSimpleName();

    /**
     * Private so the class cannot be instantiated; all access goes through the static methods.
     */
    private NcFriend() {
    }

    /** <i class="ko">플랫폼 친구 리스트를 얻는다</i> Returns platform friends list.
     *
     * @param pageIndex 페이지 번호 <i class="ko">페이지 번호</i>
     * @param pageSize 페이지 크기 <i class="ko">페이지 크기</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void getPlayncFriends(final int pageIndex, final int pageSize,
            final NcCallback callback) {
        // Forwards a null metaData.
        getPlayncFriends(pageIndex, pageSize, callback, null);
    }

    /** <i class="ko">플랫폼 친구 리스트를 얻는다</i> Returns platform friends list.
     * @param pageIndex 페이지 번호 <i class="ko">페이지 번호</i>
     * @param pageSize 페이지 크기 <i class="ko">페이지 크기</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void getPlayncFriends(final int pageIndex, final int pageSize,
            final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "getPlayncFriends", NcDomain.NcFriend_GetPlayncFriends);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // Both paging values have a minimum of 1 and no maximum, matching
        // NcFacebookFriend.getFacebookFriends.
        validate.addValidator(new RangeValidator("pageIndex", pageIndex).setMin(1));
        validate.addValidator(new RangeValidator("pageSize", pageSize).setMin(1));
        if (!validate.isValid()) {
            return;
        }

        // pageIndex and pageSize reach FriendManager unchanged.
        FriendManager.get().getPlayncFriends(pageIndex, pageSize, wrappedCallback, meta);
    }
}
