package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * Provides Google Play Game Achievement API.
 */
public class NcGoogleAchievement {

    /**
     * Static entry points for Google Play Games achievements. Every method here passes false as
     * the third Validate argument.
     */
    private static final String TAG = NcGoogleAchievement.class.getSimpleName();

    /** <i class="ko">구글 플레이 게임의 업적 단계를 증가시킨다</i> Increase step of Google Play Game Achievement.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param achievementId 업적 아이디 <i class="ko">업적 아이디</i>
     * @param stepsToIncrement 증가시킬 단계 수 <i class="ko">증가시킬 단계 수</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void increaseStep(final Activity activity,
            final String achievementId, final int stepsToIncrement, final NcCallback callback) {
        // Forwards a null metaData.
        increaseStep(activity, achievementId, stepsToIncrement, callback, null);
    }

    /** <i class="ko">구글 플레이 게임의 업적 단계를 증가시킨다</i> Increase step of Google Play Game Achievement.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param achievementId 업적 아이디 <i class="ko">업적 아이디</i>
     * @param stepsToIncrement 증가시킬 단계 수 <i class="ko">증가시킬 단계 수</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void increaseStep(final Activity activity,
            final String achievementId, final int stepsToIncrement, final NcCallback callback,
            final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "increaseStep", NcDomain.NcGoogleAchievement_IncreaseStep);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        // achievementId must be neither null nor empty.
        validate.addValidator(new NotEmptyValidator("achievementId", achievementId));
        // The validator is named "steps", not "stepsToIncrement", so that name is what a
        // validation failure reports. The minimum of 1 keeps zero and negative increments out.
        validate.addValidator(new RangeValidator("steps", stepsToIncrement).setMin(1));
        if (!validate.isValid()) {
            return;
        }

        // stepsToIncrement reaches the manager unchanged once it passes the minimum.
        GoogleAchievementManager.get().increaseStep(activity, achievementId, stepsToIncrement, wrappedCallback, meta);
    }

    /** <i class="ko">구글 플레이 게임의 업적 화면을 표시한다</i> Show Google Play Game Achievement.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     */
    public static void showAchievements(final Activity activity, final NcCallback callback) {
        // Forwards a null metaData.
        showAchievements(activity, callback, null);
    }

    /** <i class="ko">구글 플레이 게임의 업적 화면을 표시한다</i> Show Google Play Game Achievement.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param callback callback to invoke <i class="ko">콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void showAchievements(final Activity activity, final NcCallback callback,
            final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "showAchievements", NcDomain.NcGoogleAchievement_ShowAchievements);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta, false);
        // Only the activity is required to open the achievements screen.
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        GoogleAchievementManager.get().showAchievements(activity, wrappedCallback, meta);
    }

    /** <i class="ko">구글 플레이 게임의 업적 하나를 해제한다</i> Unlock Google Play Game Achievement.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param achievementId 업적 아이디 <i>업적 아이디</i>
     * @param callback callback to invoke <i>콜백</i>
     */
    public static void unlockAchievement(final Activity activity,
            final String achievementId, final NcCallback callback) {
        // Forwards a null metaData.
        unlockAchievement(activity, achievementId, callback, null);
    }

    /** <i class="ko">구글 플레이 게임의 업적 하나를 해제한다</i> Unlock Google Play Game Achievement.
     *
     * @param activity Calling activity <i class="ko">현재 액티비티</i>
     * @param achievementId 업적 아이디 <i>업적 아이디</i>
     * @param callback callback to invoke <i>콜백</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void unlockAchievement(final Activity activity,
            final String achievementId, final NcCallback callback,
            final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "unlockAchievement", NcDomain.NcGoogleAchievement_UnlockAchievement);
        
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        // Same id check as increaseStep; unlocking takes no step count.
        validate.addValidator(new NotEmptyValidator("achievementId", achievementId));
        if (!validate.isValid()) {
            return;
        }

        // The result comes back through the wrapped callback.
        GoogleAchievementManager.get().unlockAchievement(activity, achievementId, wrappedCallback, meta);
    }
}
