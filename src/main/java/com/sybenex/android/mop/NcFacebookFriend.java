package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * Provides Facebook Friend API.
 */
public class NcFacebookFriend {

    /**
     * Static entry points for Facebook friend lists and game invitations. They follow the same
     * order as the other Facebook classes: build meta, wrap the callback, validate, then delegate
     * to FacebookFriendManager.
     */
    private static final String TAG = NcFacebookFriend.class.getSimpleName();

    /** <i class="ko">페이스북 앱에서 지원하는 페이스북 기본 친구리스트를 가져온다</i> Gets Facebook friends list which supported by Facebook app.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param pageIndex 페이지 번호 <i class="ko">페이지 번호</i>
     * @param pageSize 페이지 크기 <i class="ko">페이지 크기</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void getFacebookFriends(final Activity activity, final int pageIndex,
            final int pageSize, final NcCallback callback) {
        // Forwards a null metaData.
        getFacebookFriends(activity, pageIndex, pageSize, callback, null);
    }

    /** <i class="ko">페이스북 앱에서 지원하는 페이스북 기본 친구리스트를 가져온다</i> Gets Facebook friends list which supported by Facebook app.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param pageIndex 페이지 번호 <i class="ko">페이지 번호</i>
     * @param pageSize 페이지 크기 <i class="ko">페이지 크기</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void getFacebookFriends(final Activity activity, final int pageIndex,
            final int pageSize, final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "getFacebookFriends", NcDomain.NcFacebookFriend_GetFacebookFriends);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        validate.addValidator(new NotNullValidator("activity", activity));
        // Both paging values are range-checked with a minimum of 1, so page numbering starts at 1,
        // not 0. No maximum is set here.
        validate.addValidator(new RangeValidator("pageIndex", pageIndex).setMin(1));
        // A minimum is set for pageSize, but no upper bound, so large sizes pass to the manager as
        // given.
        validate.addValidator(new RangeValidator("pageSize", pageSize).setMin(1));
        if (!validate.isValid()) {
            return;
        }

        // pageIndex and pageSize reach the manager exactly as passed; they are not clamped or
        // converted.
        FacebookFriendManager.get().getFacebookFriends(activity, pageIndex, pageSize, wrappedCallback, meta);
    }

    /** <i class="ko">페이스북 게임 초대 다이얼로그를 표시한다</i> Shows Facebook game request Dialog.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @see #showFacebookFriendsForInvitation(Activity, String, NcCallback)
     * @see #showFacebookFriendsForInvitation(Activity, String, NcCallback, MetaData)
     */
    public static void showFacebookFriendsForInvitation(final Activity activity, final NcCallback callback) {
        // Forwards a null filter. The four-argument overload accepts null and passes it on
        // unchanged.
        showFacebookFriendsForInvitation(activity, null, callback);
    }

    /** <i class="ko">페이스북 게임 초대 다이얼로그를 표시한다</i> Shows Facebook game request Dialog.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     * @see #showFacebookFriendsForInvitation(Activity, String, NcCallback)
     * @see #showFacebookFriendsForInvitation(Activity, String, NcCallback, MetaData)
     */
    public static void showFacebookFriendsForInvitation(final Activity activity, final NcCallback callback,
            final MetaData metaData) {
        // Same as the two-argument form, but keeps the caller's metaData.
        showFacebookFriendsForInvitation(activity, null, callback, metaData);
    }

    /** <i class="ko">페이스북 게임 초대 다이얼로그를 표시한다</i> Shows Facebook game request Dialog.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param filter (nullable) filter to apply to the friend list <i class="ko">(nullable) 친구 리스트 필터</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @see #showFacebookFriendsForInvitation(Activity, NcCallback)
     * @see #showFacebookFriendsForInvitation(Activity, NcCallback, MetaData)
     */
    public static void showFacebookFriendsForInvitation(final Activity activity, final String filter,
            final NcCallback callback) {
        showFacebookFriendsForInvitation(activity, filter, callback, null);
    }

    /** <i class="ko">페이스북 게임 초대 다이얼로그를 표시한다</i> Shows Facebook game request Dialog.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param filter (nullable) filter to apply to the friend list <i class="ko">(nullable) 친구 리스트 필터</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     * @see #showFacebookFriendsForInvitation(Activity, NcCallback)
     * @see #showFacebookFriendsForInvitation(Activity, NcCallback, MetaData)
     */
    public static void showFacebookFriendsForInvitation(final Activity activity, final String filter,
            final NcCallback callback, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "showFacebookFriendsForInvitation", NcDomain.NcFacebookFriend_ShowFacebookFriendsForInvitation);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // filter is only recorded in the log, never validated, so null and empty strings both go
        // through to the manager.
        validate.setLog("filter=%s", filter);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // filter is forwarded as given, including null.
        FacebookFriendManager.get().showFacebookFriendsForInvitation(activity, filter, wrappedCallback, meta);
    }
}
