/*
 * Gives every public SDK call a fixed integer code, so that results and logs can carry which call
 * they came from. The code is the facade's number times 100 plus the method's number. For example,
 * NcFacebookShare is facade 10 and ShowFacebookShareLink is its method 1, so 10 * 100 + 1 = 1001.
 * getCode turns a constant into its number, and valueOf(int) turns a number back by scanning every
 * constant.
 */
package com.sybenex.android.mop;

/**
 * The API that a result or log entry comes from, as Facade_Method. The code is the facade's
 * number times 100 plus the method's number.
 */
public enum NcDomain {
    /**
     * NcAuth is facade 1, so its methods take 101 upward. Method numbers within a facade run
     * consecutively from 1.
     */
    NcAuth_GetAuthnToken(101),
    NcAuth_GetCurrentSession(102),
    NcAuth_LoginViaAuthProviderCode(103),
    NcAuth_Logout(104),
    NcAuth_LogoutAuthProvider(105),
    NcAuth_ShowSimpleLogin(106),
    NcAuth_TokenLogin(107),
    NcAuth_VerifySession(108),
    NcAuth_ShowLogin(109),
    /**
     * Facade 2. Each facade owns the block from n * 100 + 1 to n * 100 + 99, so method numbers
     * must stay below 100 or they run into the next facade's block.
     */
    NcBackupAuth_FinishBackupAuthAuthentication(201),
    NcBackupAuth_FinishBackupAuthRegistration(202),
    NcBackupAuth_GetAuthTypeInfo(203),
    NcBackupAuth_GetAuthTypes(204),
    NcBackupAuth_StartBackupAuthAuthentication(205),
    NcBackupAuth_StartBackupAuthRegistration(206),
    NcBackupAuth_finishBackupAuthUnregistration(207),
    NcBackupAuth_startBackupAuthUnregistration(208),
    NcCampaign_CloseCampaign(301),
    NcCampaign_PrefetchCampaigns(302),
    NcCampaign_SetOnWebViewEventListener(303),
    NcCampaign_ShowWebTypeCampaignOrGetNativeTypeCampaignData(304),
    NcConfiguration_GetConfiguration(401),
    NcConfiguration_GetConfigurationServerUrl(402),
    NcConfiguration_GetMaintenanceInfo(403),
    NcConfiguration_SetConfigurationServerUrl(404),
    NcConfiguration_ShowMaintenanceInfo(405),
    NcConfiguration_ApplyConfiguration(406),
    NcConsole_Initialize(501),
    NcExtra_GetGeoLocation(601),
    NcFacebookAuth_GetFacebookAccessToken(701),
    NcFacebookAuth_GetFacebookLoginState(702),
    NcFacebookAuth_LinkFacebook(703),
    NcFacebookAuth_LoginFacebook(704),
    NcFacebookAuth_RevokeFacebookAllPermissions(705),
    NcFacebookFriend_GetFacebookFriends(801),
    NcFacebookFriend_ShowFacebookFriendsForInvitation(802),
    NcFacebookSdk_Initialize(901),
    /**
     * From facade 10 on the codes have four digits, but the same rule still gives the facade as
     * code / 100, as in 1001 / 100 = 10.
     */
    NcFacebookShare_ShowFacebookShareLink(1001),
    NcFacebookUser_GetFacebookUserId(1101),
    NcFriend_GetPlayncFriends(1201),
    NcGoogleAchievement_IncreaseStep(1301),
    NcGoogleAchievement_ShowAchievements(1302),
    NcGoogleAchievement_UnlockAchievement(1303),
    NcGoogleAuth_GetGooglePlayGameAuthnToken(1401),
    NcGoogleAuth_GetGooglePlayGameLoginState(1402),
    NcGoogleAuth_LoginGooglePlayGame(1403),
    NcGoogleAuth_LogoutGooglePlayGame(1404),
    NcGoogleSdk_Initialize(1501),
    NcPlatformSdk_CallApi(1601),
    NcPlatformSdk_CheckRuntimePermission(1602),
    NcPlatformSdk_CheckRuntimePermissions(1603),
    NcPlatformSdk_GetAppId(1604),
    NcPlatformSdk_GetAppSignature(1605),
    NcPlatformSdk_GetAppVersion(1606),
    NcPlatformSdk_GetCountryCode(1607),
    NcPlatformSdk_GetEnvironment(1608),
    NcPlatformSdk_GetLanguageCode(1609),
    NcPlatformSdk_GetSdkVersion(1610),
    /**
     * NcPlatformSdk holds the most methods here, 21, which gives 1601 to 1621 and stays well
     * inside its block.
     */
    NcPlatformSdk_Initialize(1611),
    NcPlatformSdk_OpenWebView(1612),
    NcPlatformSdk_RefreshCountryCode(1613),
    NcPlatformSdk_SetApplicationContext(1614),
    NcPlatformSdk_SetEnableLog(1615),
    NcPlatformSdk_SetEnableMapLog(1616),
    NcPlatformSdk_SetEnvironment(1617),
    NcPlatformSdk_SetLanguageCode(1618),
    NcPlatformSdk_SetOnWebViewEventListener(1619),
    NcPlatformSdk_ShowAgreement(1620),
    NcPlatformSdk_UpdateAppVersion(1621),
    NcPush_GetDeviceToken(1701),
    NcPush_GetDeviceTokenInfo(1702),
    NcPush_RegisterDeviceToken(1703),
    NcPush_RegisterLocalNotificationWithCalendar(1704),
    NcPush_RegisterLocalNotificationWithInterval(1705),
    NcPush_SendPushMessage(1706),
    NcPush_ShowNotification(1707),
    NcPush_UnregisterDeviceToken(1708),
    NcPush_UnregisterLocalNotification(1709),
    NcPush_UpdateDeviceTokenOptions(1710),
    NcSecondaryAuth_AuthenticateDevice(1801),
    NcSecondaryAuth_FinishSecondaryAuthAuthentication(1802),
    NcSecondaryAuth_GetDeviceId(1803),
    NcSecondaryAuth_GetDevices(1804),
    NcSecondaryAuth_RegisterDevice(1805),
    NcSecondaryAuth_StartSecondaryAuthAuthentication(1806),
    NcSecondaryAuth_UnregisterDevice(1807),
    NcSecondaryAuth_UpdateDeviceAlias(1808),
    NcSimpleAuth_ShowLogin(1901),
    NcSimpleAuth_ShowLoginView(1902),
    NcSimpleAuth_ShowLoginWebView(1903),
    NcStorage_AddBucket(2001),
    NcStorage_AddBucketObject(2002),
    NcStorage_GetBucket(2003),
    NcStorage_GetBucketObject(2004),
    NcStorage_GetBucketObjects(2005),
    NcStorage_GetBuckets(2006),
    NcStorage_GetMultipleBucketObjects(2007),
    NcStorage_RemoveBucket(2008),
    NcStorage_RemoveBucketObject(2009),
    NcStorage_UpdateBucketObject(2010),
    NcUser_GetAccountsByGameCode(2101),
    NcUser_GetAssociatedAccountInfo(2102),
    NcUser_GetAssociatedAuthProviders(2103),
    NcUser_GetGameAccountId(2104),
    NcUser_GetMyProfile(2105),
    NcUser_GetProfileImage(2106),
    NcUser_GetUserId(2107),
    NcUser_RemoveMyProfileImage(2108),
    NcUser_SetMyProfileImage(2109),
    NcUser_UploadMyProfileImage(2110),
    /**
     * The last facade, 22. A new facade would take 23 and codes from 2301.
     */
    NcUtil_GetDevicelResource(2201);

    /**
     * Set once by the constructor. No two constants here share a value, so valueOf can stop at the
     * first match.
     */
    private final int mCode;

    NcDomain(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * null for an unknown code.
     */
    public static NcDomain valueOf(int code) {
        // A linear scan over values() on each call. values() builds a new array each time, so this
        // costs one pass over about a hundred constants.
        for (NcDomain domain : values()) {
            if (domain.mCode == code) {
                return domain;
            }
        }
        // For example, valueOf(100) or valueOf(2302) ends here. Callers must check for null before
        // calling getCode on the result.
        return null;
    }
}
