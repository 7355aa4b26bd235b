package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.Map;

/**
 * API Class<br>
 * User Module<br>
 * <p>
 * Account
 */
public class NcUser {
    private static final String TAG = NcUser.class.getSimpleName();

    /**
     * See getAccountsByGameCode(String gameCode, NcCallback callback, MetaData apiMetaData)
     */
    public static void getAccountsByGameCode(String pGameCode, final NcCallback pCallback) {
        getAccountsByGameCode(pGameCode, pCallback, null);
    }

    /**
     * Retrieve a list of game accounts associated with a user account.
     *
     * @param pGameCode    Game code to search
     * @param pCallback    NcCallback
     * @param pApiMetaData A data object to be used inside this API.
     */
    public static void getAccountsByGameCode(final String pGameCode, final NcCallback pCallback, final MetaData pApiMetaData) {
        // The parameters are final, so the tagged metadata and the wrapped callback live in new
        // locals. Everything below uses callback and apiMetaData rather than pCallback and
        // pApiMetaData; using the raw ones would skip the API log wrapper.
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "getAccountsByGameCode", NcDomain.NcUser_GetAccountsByGameCode);
        final NcCallback callback = ApiLogHelper.wrap(pCallback, apiMetaData);

        final Validate validate = new Validate(callback, apiMetaData);
        // The game code is required. Unlike most calls here, no arguments are registered with
        // setLog.
        validate.addValidator(new NotEmptyValidator("gameCode", pGameCode));
        if (validate.isValid() == false) {
            return;
        }

        UserManager.get().getAccountsByGameCode(pGameCode, callback, apiMetaData);
    }

    /**
     * See getAssociatedAccountInfo(NcCallback callback, MetaData apiMetaData)
     */
    public static void getAssociatedAccountInfo(final NcCallback pCallback) {
        getAssociatedAccountInfo(pCallback, null);
    }

    /**
     * Fetches account information that exists within a game.
     *
     * @param pCallback    NcCallback
     * @param pApiMetaData A data object to be used inside this API.
     */
    public static void getAssociatedAccountInfo(final NcCallback pCallback, final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "getAssociatedAccountInfo", NcDomain.NcUser_GetAssociatedAccountInfo);
        final NcCallback callback = ApiLogHelper.wrap(pCallback, apiMetaData);

        // There are no arguments to check. The gate still runs so Validate's own preconditions
        // apply.
        final Validate validate = new Validate(callback, apiMetaData);
        if (validate.isValid() == false) {
            return;
        }

        UserManager.get().getAssociatedAccountInfo(callback, apiMetaData);
    }

    /**
     * See getAssociatedAuthProviders(String authProviderCode, NcCallback callback, MetaData apiMetaData)
     */
    public static void getAssociatedAuthProviders(final NcCallback pCallback) {
        // With no code given, this overload asks for every provider by passing the _All code.
        getAssociatedAuthProviders(NcAuthProvider._All.getCode(), pCallback);
    }

    /**
     * See getAssociatedAuthProviders(String authProviderCode, NcCallback callback, MetaData apiMetaData)
     */
    public static void getAssociatedAuthProviders(final String pAuthProviderCode, final NcCallback pCallback) {
        getAssociatedAuthProviders(pAuthProviderCode, pCallback, null);
    }

    /**
     * Get a list of authentication providers linked to a user ID.
     *
     * @param pAuthProviderCode Authentication provider code; null means all providers.
     * @param pCallback         List of linked authentication providers
     * @param pApiMetaData      A data object to be used inside this API.
     */
    public static void getAssociatedAuthProviders(final String pAuthProviderCode, final NcCallback pCallback, final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "getAssociatedAuthProviders", NcDomain.NcUser_GetAssociatedAuthProviders);
        final NcCallback callback = ApiLogHelper.wrap(pCallback, apiMetaData);

        final Validate validate = new Validate(callback, apiMetaData);
        // Only logging is set up and no validator is added. The isValid gate is still kept, so any
        // check Validate makes on its own can still stop the call.
        validate.setLog("authProviderCode=%s", pAuthProviderCode);
        if (validate.isValid() == false) {
            return;
        }

        // A null code is mapped to the _All code too, so a null argument and the short overload
        // ask for the same thing. The mapping happens after setLog, so the logged value is the raw
        // argument and may read null.
        String authProviderCode = (pAuthProviderCode == null) ? NcAuthProvider._All.getCode() : pAuthProviderCode;
        UserManager.get().getAssociatedAuthProviders(NcAuthProvider.get(authProviderCode), callback, apiMetaData);
    }

    /**
     * See getGameAccountId(MetaData apiMetaData)
     */
    public static String getGameAccountId() {
        return getGameAccountId(null);
    }

    /**
     * Get the game account ID.
     *
     * @param pApiMetaData A data object to be used inside this API.
     * @return Game account ID
     */
    public static String getGameAccountId(final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "getGameAccountId", NcDomain.NcUser_GetGameAccountId);
        // This Validate is built without a callback because the getter returns its result
        // directly. On a failed check it returns null and skips the end call below, so callers
        // must handle null.
        final Validate validate = new Validate(apiMetaData);
        if (validate.isValid() == false) {
            return null;
        }

        String gameAccountId = UserManager.get().getGameAccountId();

        LogUtils.d(TAG, "getGameAccountId{gameAccountId=%s}", gameAccountId);
        // There is no wrapped callback to close the API log, so it is ended here with the returned
        // ID as its result. This runs even when the ID is null.
        ApiLogManager.get().end(gameAccountId, apiMetaData);

        return gameAccountId;
    }

    /**
     * See getMyProfile(NcCallback callback, MetaData apiMetaData)
     */
    public static void getMyProfile(final NcCallback pCallback) {
        getMyProfile(pCallback, null);
    }

    /**
     * Get the profile information of a user.
     *
     * @param pCallback    NcCallback
     * @param pApiMetaData A data object to be used inside this API.
     */
    public static void getMyProfile(final NcCallback pCallback, final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "getMyProfile", NcDomain.NcUser_GetMyProfile);
        final NcCallback callback = ApiLogHelper.wrap(pCallback, apiMetaData);

        final Validate validate = new Validate(callback, apiMetaData);
        if (validate.isValid() == false) {
            return;
        }

        UserManager.get().getMyProfile(callback, apiMetaData);
    }

    /**
     * See getProfileImage(String pGameAccountId, Map<String, Object> pExtraData, NcCallback callback, MetaData apiMetaData)
     */
    public static void getProfileImage(final String pGameAccountId, final Map<String, Object> pExtraData, final NcCallback pCallback) {
        getProfileImage(pGameAccountId, pExtraData, pCallback, null);
    }

    /**
     * Get the profile image of a specific game account.
     *
     * @param pGameAccountId Game account ID
     * @param pExtraData     ( 이미지 관련 추가 정보 )
     * @param pCallback      NcCallback
     * @param pApiMetaData   A data object to be used inside this API.
     */
    public static void getProfileImage(final String pGameAccountId, final Map<String, Object> pExtraData, final NcCallback pCallback, final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "getProfileImage", NcDomain.NcUser_GetProfileImage);
        final NcCallback callback = ApiLogHelper.wrap(pCallback, apiMetaData);

        final Validate validate = new Validate(callback, apiMetaData);
        validate.setLog("extraData=%s", pExtraData);
        validate.addValidator(new NotEmptyValidator("gameAccountId", pGameAccountId));
        if (validate.isValid() == false) {
            return;
        }

        // pExtraData has no validator and may be null or empty when forwarded.
        UserManager.get().getProfileImage(pGameAccountId, pExtraData, callback, apiMetaData);
    }

    /**
     * See getUserId(MetaData apiMetaData)
     */
    public static String getUserId() {
        return getUserId(null);
    }

    /**
     * Get the user ID.
     *
     * @param pApiMetaData A data object to be used inside this API.
     * @return User ID
     */
    public static String getUserId(final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "getUserId", NcDomain.NcUser_GetUserId);
        // This follows the same synchronous pattern as getGameAccountId: null on a failed check,
        // and the API log ended explicitly below.
        final Validate validate = new Validate(apiMetaData);
        if (validate.isValid() == false) {
            return null;
        }

        String userId = UserManager.get().getUserId();

        LogUtils.d(TAG, "getUserId{userId=%s}", userId);
        ApiLogManager.get().end(userId, apiMetaData);

        return userId;
    }

    /**
     * See removeMyProfileImage(Map<String, Object> pExtraData, NcCallback callback, MetaData apiMetaData)
     */
    public static void removeMyProfileImage(final Map<String, Object> pExtraData, final NcCallback pCallback) {
        removeMyProfileImage(pExtraData, pCallback, null);
    }

    /**
     * Delete the profile image.
     *
     * @param pExtraData   Extra data
     * @param pCallback    NcCallback
     * @param pApiMetaData A data object to be used inside this API.
     */
    public static void removeMyProfileImage(final Map<String, Object> pExtraData, final NcCallback pCallback, final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "removeMyProfileImage", NcDomain.NcUser_RemoveMyProfileImage);
        final NcCallback callback = ApiLogHelper.wrap(pCallback, apiMetaData);

        final Validate validate = new Validate(callback, apiMetaData);
        validate.setLog("extraData=%s", pExtraData);
        // Extra data is optional here, so the gate only applies Validate's own checks.
        if (validate.isValid() == false) {
            return;
        }

        UserManager.get().removeMyProfileImage(pExtraData, callback, apiMetaData);
    }

    /**
     * See setMyProfileImage(String pImageType, String pImageKey, Map<String, Object> pExtraData, NcCallback callback, MetaData apiMetaData)
     */
    public static void setMyProfileImage(final String pImageType, final String pImageKey, final Map<String, Object> pExtraData, final NcCallback pCallback) {
        setMyProfileImage(pImageType, pImageKey, pExtraData, pCallback, null);
    }

    /**
     * Apply a profile picture.
     *
     * @param pImageType   Image type
     * @param pImageKey    Image key
     * @param pExtraData   Extra data
     * @param pCallback    NcCallback
     * @param pApiMetaData A data object to be used inside this API.
     */
    public static void setMyProfileImage(final String pImageType, final String pImageKey, final Map<String, Object> pExtraData, final NcCallback pCallback, final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "setMyProfileImage", NcDomain.NcUser_SetMyProfileImage);
        final NcCallback callback = ApiLogHelper.wrap(pCallback, apiMetaData);

        final Validate validate = new Validate(callback, apiMetaData);
        validate.setLog("extraData=%s", pExtraData);
        // Both the image type and the image key are required. Extra data is optional and only
        // logged.
        validate.addValidator(new NotEmptyValidator("imageType", pImageType));
        validate.addValidator(new NotEmptyValidator("imageKey", pImageKey));
        if (validate.isValid() == false) {
            return;
        }

        UserManager.get().setMyProfileImage(pImageType, pImageKey, pExtraData, callback, apiMetaData);
    }

    /**
     * See uploadMyProfileImage(String pImage, Map<String, Object> pExtraData, NcCallback callback, MetaData apiMetaData)
     */
    public static void uploadMyProfileImage(final String pImage, final Map<String, Object> pExtraData, final NcCallback pCallback) {
        uploadMyProfileImage(pImage, pExtraData, pCallback, null);
    }

    /**
     * Upload a custom profile image.
     *
     * @param pImage       Profile image to upload
     * @param pExtraData   Information related to the image
     * @param pCallback    NcCallback
     * @param pApiMetaData A data object to be used inside this API.
     */
    public static void uploadMyProfileImage(final String pImage, final Map<String, Object> pExtraData, final NcCallback pCallback, final MetaData pApiMetaData) {
        final MetaData apiMetaData = com.sybenex.android.mop.MetaData.get(pApiMetaData).setApiInfo(TAG, "uploadMyProfileImage", NcDomain.NcUser_UploadMyProfileImage);
        final NcCallback callback = ApiLogHelper.wrap(pCallback, apiMetaData);

        final Validate validate = new Validate(callback, apiMetaData);
        validate.setLog("extraData=%s", pExtraData);
        // The image string must be non-empty, or the upload stops before UserManager is called.
        // Extra data is optional.
        validate.addValidator(new NotEmptyValidator("image", pImage));
        if (validate.isValid() == false) {
            return;
        }

        UserManager.get().uploadMyProfileImage(pImage, pExtraData, callback, apiMetaData);
    }
}
