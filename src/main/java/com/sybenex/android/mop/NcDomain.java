package com.sybenex.android.mop;

/**
 * The API that a result or log entry comes from, as Facade_Method. The code is the facade's
 * number times 100 plus the method's number.
 */
public enum NcDomain {
    NcAuth_GetAuthnToken(101),
    NcAuth_GetCurrentSession(102),
    NcAuth_LoginViaAuthProviderCode(103),
    NcAuth_Logout(104),
    NcAuth_LogoutAuthProvider(105),
    NcAuth_ShowSimpleLogin(106),
    NcAuth_TokenLogin(107),
    NcAuth_VerifySession(108),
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
    NcPlatformSdk_CallApi(1501),
    NcPlatformSdk_CheckRuntimePermission(1502),
    NcPlatformSdk_CheckRuntimePermissions(1503),
    NcPlatformSdk_GetAppId(1504),
    NcPlatformSdk_GetAppSignature(1505),
    NcPlatformSdk_GetAppVersion(1506),
    NcPlatformSdk_GetCountryCode(1507),
    NcPlatformSdk_GetEnvironment(1508),
    NcPlatformSdk_GetLanguageCode(1509),
    NcPlatformSdk_GetSdkVersion(1510),
    NcPlatformSdk_Initialize(1511),
    NcPlatformSdk_OpenWebView(1512),
    NcPlatformSdk_RefreshCountryCode(1513),
    NcPlatformSdk_SetApplicationContext(1514),
    NcPlatformSdk_SetEnableLog(1515),
    NcPlatformSdk_SetEnableMapLog(1516),
    NcPlatformSdk_SetEnvironment(1517),
    NcPlatformSdk_SetLanguageCode(1518),
    NcPlatformSdk_SetOnWebViewEventListener(1519),
    NcPlatformSdk_ShowAgreement(1520),
    NcPlatformSdk_UpdateAppVersion(1521),
    NcPush_GetDeviceToken(1601),
    NcPush_GetDeviceTokenInfo(1602),
    NcPush_RegisterDeviceToken(1603),
    NcPush_RegisterLocalNotificationWithCalendar(1604),
    NcPush_RegisterLocalNotificationWithInterval(1605),
    NcPush_SendPushMessage(1606),
    NcPush_ShowNotification(1607),
    NcPush_UnregisterDeviceToken(1608),
    NcPush_UnregisterLocalNotification(1609),
    NcPush_UpdateDeviceTokenOptions(1610),
    NcSecondaryAuth_AuthenticateDevice(1701),
    NcSecondaryAuth_FinishSecondaryAuthAuthentication(1702),
    NcSecondaryAuth_GetDeviceId(1703),
    NcSecondaryAuth_GetDevices(1704),
    NcSecondaryAuth_RegisterDevice(1705),
    NcSecondaryAuth_StartSecondaryAuthAuthentication(1706),
    NcSecondaryAuth_UnregisterDevice(1707),
    NcSecondaryAuth_UpdateDeviceAlias(1708),
    NcSimpleAuth_ShowLogin(1801),
    NcSimpleAuth_ShowLoginView(1802),
    NcSimpleAuth_ShowLoginWebView(1803),
    NcStorage_AddBucket(1901),
    NcStorage_AddBucketObject(1902),
    NcStorage_GetBucket(1903),
    NcStorage_GetBucketObject(1904),
    NcStorage_GetBucketObjects(1905),
    NcStorage_GetBuckets(1906),
    NcStorage_GetMultipleBucketObjects(1907),
    NcStorage_RemoveBucket(1908),
    NcStorage_RemoveBucketObject(1909),
    NcStorage_UpdateBucketObject(1910),
    NcUser_GetAccountsByGameCode(2001),
    NcUser_GetAssociatedAccountInfo(2002),
    NcUser_GetAssociatedAuthProviders(2003),
    NcUser_GetGameAccountId(2004),
    NcUser_GetMyProfile(2005),
    NcUser_GetProfileImage(2006),
    NcUser_GetUserId(2007),
    NcUser_RemoveMyProfileImage(2008),
    NcUser_SetMyProfileImage(2009),
    NcUser_UploadMyProfileImage(2010),
    NcUtil_GetDevicelResource(2101);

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
        for (NcDomain domain : values()) {
            if (domain.mCode == code) {
                return domain;
            }
        }
        return null;
    }
}
