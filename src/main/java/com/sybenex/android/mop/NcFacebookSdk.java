package com.sybenex.android.mop;

import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.Arrays;

/**
 * Provides Facebook SDK Interface.
 */
public class NcFacebookSdk {

    /**
     * Setup for the Facebook bridge. Unlike the other Facebook classes there is no callback, so
     * the API log is closed here explicitly.
     */
    private static final String TAG = NcFacebookSdk.class.getSimpleName();

    /** <i class="ko">페이스북 SDK를 초기화한다</i> Initialize Facebook SDK.
     *
     * read permission은 <i>email</i>이다.
     */
    public static void initialize() {
        // The default read permission list holds the single entry "email".
        initialize(new String[] { "email" });
    }

    /** <i class="ko">페이스북 SDK를 초기화한다</i> Initialize Facebook SDK.
     *
     * @param readPermissions 페이스북 read permissions <i class="ko">페이스북 read permissions</i>
     */
    public static void initialize(final String[] readPermissions) {
        initialize(readPermissions, null);
    }

    /** <i class="ko">페이스북 SDK를 초기화한다</i> Initialize Facebook SDK.
     *
     * @param readPermissions 페이스북 read permissions <i class="ko">페이스북 read permissions</i>
     * @param metaData (nullable) metaData <i class="ko">(nullable) 추가 정보</i>
     */
    public static void initialize(final String[] readPermissions, final MetaData metaData) {
        MetaData meta = MetaData.get(metaData)
                .setApiInfo(TAG, "initialize", NcDomain.NcFacebookSdk_Initialize);

        Validate validate = new Validate(meta);
        // Arrays.toString(null) returns the text "null", so this log line and the one below do not
        // fail on a null array.
        validate.setLog("readPermissions=%s", Arrays.toString(readPermissions));
        if (!validate.isValid()) {
            return;
        }

        LogUtils.force(TAG, "initialize[sdkVersion=%s, readPermissions=%s]",
                FacebookBridge.get().getSdkVersion(), Arrays.toString(readPermissions));

        // The null check for readPermissions runs only after logging, so a null array is still
        // logged first.
        NcPlatformSdk.notNull(readPermissions, "readPermissions");

        // create instances
        FacebookAuthManager.get(); // touch
        FacebookFriendManager.get(); // touch
        FacebookUserManager.get(); // touch
        FacebookAppEventLoggerManager.get(); // touch

        // The four managers are obtained just above, before the permissions are handed to
        // FacebookBridge.
        FacebookBridge.get().setReadPermissions(readPermissions);
        // With no callback to close the log, end is called here. The early return above skips it.
        ApiLogManager.get().end(meta);
    }
}
