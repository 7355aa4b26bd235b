/*
 * Keeps app-wide settings in static fields of Environment2 and exposes them through the single
 * Configuration object INSTANCE, whose methods mostly log and then forward to the static getters
 * and setters. configure is the main entry point: it copies the web URLs out of a JSON object,
 * each with one trailing slash removed, sets the started and configured flags, and loads the user
 * region from preferences. It then derives a numeric region id and an application id from that
 * region and passes them to YetiClient.initialize. The remaining state (service status, device
 * limit, background flag, session count, screen sides and scale factors) moves through plain
 * pass-through pairs. All of it is shared by every caller in the process, with no locking.
 */
package com.sybenex.mplayer.environment;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.model.Region;
import com.sybenex.yetisdk.YetiClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * 환경 설정에 관한 클래스
 */
public final class Environment2 {

    /********************************** Properties ********************************************/

    /**
     * Companion object for the Configuration.
     */
    public static final Configuration INSTANCE = new Configuration();

    /** Log tag. */
    private static final String TAG = Environment2.class.getSimpleName();

    /**
     * Set true by configure after the URLs are stored but before YetiClient.initialize is called.
     * isConfigured and isConfigurationSetup both read it, and it stays false until configure or
     * setIsConfigurationSetup writes it.
     */
    private static boolean isConfigurationSetup = false;

    /**
     * Stored and returned exactly as given; no code in this class gives meaning to its values.
     * Reads as 0 until setServiceStatus is called.
     */
    private static int serviceStatus = 0;

    /**
     * The URL fields start as empty strings, so the getters return an empty string rather than
     * null until something is stored. The Configuration setters replace them only with non-empty
     * input, minus one trailing slash.
     */
    private static @NotNull String myInfoUrl = "";
    private static @NotNull String noticeWebUrl = "";
    private static @NotNull String csWebUrl = "";
    private static @NotNull String faqWebUrl = "";
    private static @NotNull String openSourceLicenseWebUrl = "";
    private static @NotNull String backupAuthWebUrl = "";
    private static @NotNull String termsUrl = "";
    private static @NotNull String privacyUrl = "";
    private static @NotNull String parentalContentUrl = "";
    private static @NotNull String purchaseTicketUrl = "";
    private static @NotNull String identificationUrl = "";
    private static @NotNull String shareUrl = "";

    /**
     * Reads as 0 until setRegisteredDeviceLimit is called, and is stored without any range check.
     */
    private static int registeredDeviceLimit = 0;

    /**
     * Null until configure copies it from PreferenceUtil.getUserRegion or setRegion is called;
     * configure treats null the same as any region other than NCS.
     */
    private static @Nullable Region region;

    /**
     * Written only through setIsBackground and read by isBackground; nothing in this class flips
     * it on its own.
     */
    private static boolean isBackground = false;


    /**
     * Set to true inside configure, just before the configuration flag is set.
     */
    private static boolean isAppStarted = false;

    /**
     * Long side in pixels. getScreenLongSide and getScreenWidth both return this field, so the
     * width reported here is the long side whatever the orientation.
     */
    private static int sessionCount = 0;

    private static int screenLongSide = 0;

    /**
     * Short side in pixels, returned by both getScreenShortSide and getScreenHeight.
     */
    private static int screenShortSide = 0;

    /**
     * 화면에 적용될 가로 비율
     */
    private static float scaleFactor = 1.0f;

    /**
     * 화면 비율별 적용될 화면 배율
     */
    private static float densityFactor = 1.0f;


    /*********************************** Initialize ********************************************/

    /**
     * Private constructor for the Environment.
     */
    private Environment2() {
    }

    /********************************** Inner Classes *********************************/

    public static final class Configuration {
        /*********************************** Initialize ********************************************/

        /**
         * Private constructor for the Configuration.
         *
         */
        private Configuration() {
        }

        /********************************** Functional Method **************************************/

        /**
         * yeti SDK가 초기화되었는지 여부를 반환한다.
         *
         * @return yeti SDK 초기화 여부 : true - 초기화 됨, false - 초기화 되지 않음
         */
        public boolean isConfigured() {
            // Reads the static flag that configure sets before it calls YetiClient.initialize, so
            // this already returns true if that call throws.
            return Environment2.isConfigurationSetup();
        }


        /**
         * Returns 0 until setServiceStatus has been called.
         */
        public int getServiceStatus() {
            return Environment2.getServiceStatus();
        }

        public void setServiceStatus(int serviceStatus) {
            LogUtils.d(TAG, "setServiceStatus" +
                    "[" +
                    "serviceStatus=" + serviceStatus +
                    "]");
            Environment2.setServiceStatus(serviceStatus);
        }

        /**
         * 주어진 값을 기반으로 yeti SDK를 초기화한다.
         *
         * @param context Context
         * @param data    yeti 클라이언트 및 환경설정 값을 포함하는 {@link JSONObject}
         */
        public void configure(@NotNull final Context context, @NotNull final JSONObject data) {
            // Each optString below returns an empty string for a missing key, and every URL setter
            // ignores empty input. A key missing from data therefore keeps the previously stored
            // URL instead of clearing it.
            LogUtils.d(TAG, "Configuration Setup : " + data);


            // Settings configuration
            setMyInfoUrl(data.optString("myinfo_url"));
            setNoticeWebUrl(data.optString("notice_web_url"));
            setCsWebUrl(data.optString("cs_web_url"));
            setFaqWebUrl(data.optString("faq_web_url"));
            setOpenSourceLicenseWebUrl(data.optString("open_source_license_web_url"));
            setBackupAuthWebUrl(data.optString("backup_auth_web_url"));
            setTermsUrl(data.optString("terms_url"));
            setPrivacyUrl(data.optString("privacy_url"));
            setShareUrl(data.optString("share_url"));

            //Common web url
            setParentalContentUrl(data.optString("launcher_parental_consent_url"));
            // The JSON keys in this group start with launcher_, and launcher_parental_consent_url
            // feeds setParentalContentUrl.
            setPurchaseTicketUrl(data.optString("launcher_purchase_ticket_url"));
            setIdentificationUrl(data.optString("launcher_identification_url"));

            // Both flags are set before the region is read and before the SDK call, so any failure
            // after this point still leaves the app marked as started and configured.
            setIsAppStarted(true);


            setIsConfigurationSetup(true);

            // The region comes only from stored preferences, not from data. It overwrites any
            // region set earlier through setRegion, and a null preference clears it.
            setRegion(PreferenceUtil.getUserRegion());

            // regionId is 2200 when the stored region is NCS and 2203 for every other region. A
            // null region also gives 2203, because the null check runs before the switch.
            int regionId;
            final Region userRegion = getRegion();
            if (null == userRegion) {
                regionId = 2203;
            } else {
                switch (userRegion) {
                    case NCS:
                        regionId = 2200;
                        break;
                    default:
                        regionId = 2203;
                        break;
                }
            }

            // applicationId follows the same rule as regionId: the NCS string for NCS, and the
            // default string for any other region or for null. Both branches read getRegion, which
            // returns the value stored a few lines above.
            String applicationId = "YOUR_DEFAULT_APP_ID";
            final Region nullableRegion = getRegion();
            if (null != nullableRegion) {
                switch (nullableRegion) {
                    case NCS:
                        applicationId = "YOUR_NCS_APP_ID";
                        break;
                    default:
                        applicationId = "YOUR_DEFAULT_APP_ID";
                        break;
                }
            }



            // Launcher mode is switched off before initialize. The cligate value is an empty
            // string if the key is missing, and the geolocation is read from preferences at the
            // moment of the call.
            YetiClient.setLauncherEnabled(false);
            YetiClient.initialize(
                    context,
                    data.optString("cligate"),
                    regionId,
                    applicationId,
                    PreferenceUtil.getGeolocation());

        }

        /**
         * 현재 서비스 중인 리전을 설정한다.
         *
         * @param region 지원 리전 enum 값 중 하나
         */
        public void setRegion(@Nullable final Region region) {
            LogUtils.d(TAG, "setRegion" +
                    "[" +
                    "region=" + region +
                    "]");

            // Only stores the value. A region changed after configure does not reach YetiClient,
            // which received its region id and application id during initialize.
            Environment2.setRegion(region);

        }

        /**
         * MyInfo service url 을 설정한다.
         *
         * @param myInfoUrl : MyInfo 웹페이지 URL
         */
        public void setMyInfoUrl(final String myInfoUrl) {
            LogUtils.d(TAG, "setMyInfoUrl" +
                    "[" +
                    "myInfoUrl=" + myInfoUrl +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(myInfoUrl)) {
                // Null and empty input both return here and leave the stored URL unchanged, so
                // this setter can never reset a URL back to empty.
                return;
            }

            // endIdx always lies between 0 and the length, so substring stays in range. The catch
            // logs any exception rather than passing it on to configure.
            try {
                // Removes at most one trailing slash: "abc/" becomes "abc" and "abc//" becomes
                // "abc/". A lone "/" becomes the empty string and is stored as such.
                final int endIdx = myInfoUrl.length() - (myInfoUrl.endsWith("/") ? 1 : 0);
                final String serverUrl = myInfoUrl.substring(0, endIdx);

                // Update url information
                Environment2.setMyInfoUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setMyInfoUrl Exception : ", e);
            }        }

        /**
         * Set flag mPlayer sdk init status.
         *
         * @param isConfigurationSetup yeti 설정이 완료된 경우 : true, 그렇지 않은 경우 : false.
         */
        public void setIsConfigurationSetup(final boolean isConfigurationSetup) {
            LogUtils.d(TAG, "setIsConfigurationSetup" +
                    "[" +
                    "isConfigurationSetup=" + isConfigurationSetup +
                    "]");
            // Writing false makes isConfigured report false again but does not undo the YetiClient
            // initialization that already happened.
            Environment2.setIsConfigurationSetup(isConfigurationSetup);
        }


        /**
         * Set Scale Factor.
         *
         * @param scaleFactor 화면에 적용될 가로 비율
         */
        public void setScaleFactor(final float scaleFactor) {
            // Starts at 1.0f. Any value is kept as given, including zero or negative.
            Environment2.setScaleFactor(scaleFactor);
        }

        /**
         * Set Density Factor.
         *
         * @param densityFactor 화면에 적용될 배율, 기본이 1이고 1.5면 1.5배가 됨
         */
        public void setDensityFactor(final float densityFactor) {
            // Per the parameter note, 1.0f means no scaling and 1.5f scales by one and a half. The
            // value is stored unchecked.
            Environment2.setDensityFactor(densityFactor);
        }

        /**
         * Set Registered Device Limit.
         *
         * 단말기 등록 제한 개수
         *
         * @param limit 단말기 등록 제한 개수
         */
        public void setRegisteredDeviceLimit(final int limit) {
            LogUtils.d(TAG, "setRegisteredDeviceLimit" +
                    "[" +
                    "limit=" + limit +
                    "]");
            // Unlike the URL setters, no input is rejected: zero or negative limits are stored as
            // given.
            Environment2.setRegisteredDeviceLimit(limit);
        }

        /**
         * Get Registered Device Limit.
         */
        public int getRegisteredDeviceLimit() {
            return Environment2.getRegisteredDeviceLimit();
        }

        /**
         * Get the Region.
         */
        @Nullable
        public Region getRegion() {
            // Returns the same static value that configure read, so it matches what YetiClient
            // received only until setRegion is called again.
            return Environment2.getRegion();
        }

        public void setNoticeWebUrl(final String noticeWebUrl) {
            LogUtils.d(TAG, "setNoticeWebUrl" +
                    "[" +
                    "noticeWebUrl=" + noticeWebUrl +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(noticeWebUrl)) {
                // Same rule as setMyInfoUrl: null or empty input leaves the notice URL unchanged.
                return;
            }

            try {
                // One trailing slash is dropped before storing, as in setMyInfoUrl.
                final int endIdx = noticeWebUrl.length() - (noticeWebUrl.endsWith("/") ? 1 : 0);
                final String serverUrl = noticeWebUrl.substring(0, endIdx);

                // Update url information
                Environment2.setNoticeWebUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setNoticeWebUrl Exception : ", e);
            }        }

        public void setIsBackground(final boolean isBackground) {
            LogUtils.d(TAG, "setIsBackground" +
                    "[" +
                    "isBackground=" + isBackground +
                    "]");
            // Only stores the flag; nothing else in this class reacts to the change.
            Environment2.setIsBackground(isBackground);
        }

        public void setIsAppStarted(final boolean isAppStarted) {
            LogUtils.d(TAG, "setIsAppStarted" +
                    "[" +
                    "isAppStarted=" + isAppStarted +
                    "]");
            // configure calls this with true; it can also be called directly, including with
            // false.
            Environment2.setIsAppStarted(isAppStarted);
        }

        public boolean isBackground() {
            return Environment2.isBackground();
        }

        public boolean isConfigurationSetup() {
            // Goes through INSTANCE.isConfigured instead of the static getter, but both paths read
            // the same isConfigurationSetup field, so the two methods always agree.
            return Environment2.INSTANCE.isConfigured();
        }

        public void setSessionCount(final int sessionCount) {
            // Stored as given. This class never increments the count, so callers keep track of it
            // themselves.
            Environment2.setSessionCount(sessionCount);
        }

        public int getSessionCount() {
            return Environment2.getSessionCount();

        }

        /**
         * The screen's long side in pixels, stored as given.
         */
        public void setScreenLongSide(final int screenLongSide) {
            // Stored without checks; it reads as 0 until this is called.
            Environment2.setScreenLongSide(screenLongSide);
        }

        public int getScreenLongSide() {
            return Environment2.getScreenLongSide();

        }


        /**
         * The screen's short side in pixels, stored as given. Zero until set.
         */
        public void setScreenShortSide(final int screenShortSide) {
            Environment2.setScreenShortSide(screenShortSide);
        }

        public int getScreenShortSide() {
            return Environment2.getScreenShortSide();

        }

        @NotNull
        public String getMyInfoUrl() {
            // Reads the outer class's private static field directly rather than calling
            // Environment2.getMyInfoUrl. Both return the same value.
            return myInfoUrl;
        }

        public void setCsWebUrl(final String csWebUrl) {
            LogUtils.d(TAG, "setCsWebUrl" +
                    "[" +
                    "csWebUrl=" + csWebUrl +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(csWebUrl)) {
                // Empty or null input is ignored, keeping the earlier CS URL.
                return;
            }

            try {
                // Drops one trailing slash, so "abc/" is stored as "abc".
                final int endIdx = csWebUrl.length() - (csWebUrl.endsWith("/") ? 1 : 0);
                final String serverUrl = csWebUrl.substring(0, endIdx);

                // Update url information
                Environment2.setCsWebUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setCsWebUrl Exception : ", e);
            }        }


        @NotNull
        public String getCsWebUrl() {
            return csWebUrl;
        }


        public void setFaqWebUrl(final String faqWebUrl) {
            LogUtils.d(TAG, "setFaqWebUrl" +
                    "[" +
                    "faqWebUrl=" + faqWebUrl +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(faqWebUrl)) {
                // Empty or null input leaves the FAQ URL as it was.
                return;
            }

            try {
                // Trims a single trailing slash before the value is stored.
                final int endIdx = faqWebUrl.length() - (faqWebUrl.endsWith("/") ? 1 : 0);
                final String serverUrl = faqWebUrl.substring(0, endIdx);

                // Update url information
                Environment2.setFaqWebUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setFaqWebUrl Exception : ", e);
            }        }


        @NotNull
        public String getNoticeWebUrl() {
            return noticeWebUrl;
        }


        public void setOpenSourceLicenseWebUrl(final String openSourceLicenseWebUrl) {
            LogUtils.d(TAG, "setOpenSourceLicenseWebUrl" +
                    "[" +
                    "openSourceLicenseWebUrl=" + openSourceLicenseWebUrl +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(openSourceLicenseWebUrl)) {
                // Empty or null input is ignored, so the license URL keeps its last non-empty
                // value.
                return;
            }

            try {
                final int endIdx = openSourceLicenseWebUrl.length() - (openSourceLicenseWebUrl.endsWith("/") ? 1 : 0);
                final String serverUrl = openSourceLicenseWebUrl.substring(0, endIdx);

                // Update url information
                Environment2.setOpenSourceLicenseWebUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setOpenSourceLicenseWebUrl Exception : ", e);
            }        }

        @NotNull
        public String getFaqWebUrl() {
            return faqWebUrl;
        }


        public void setBackupAuthWebUrl(final String backupAuthWebUrl) {
            LogUtils.d(TAG, "setBackupAuthWebUrl" +
                    "[" +
                    "backupAuthWebUrl=" + backupAuthWebUrl +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(backupAuthWebUrl)) {
                // Empty or null input keeps the stored backup URL.
                return;
            }

            try {
                final int endIdx = backupAuthWebUrl.length() - (backupAuthWebUrl.endsWith("/") ? 1 : 0);
                final String serverUrl = backupAuthWebUrl.substring(0, endIdx);

                // Update url information
                Environment2.setBackupAuthWebUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setBackupAuthWebUrl Exception : ", e);
            }        }


        @NotNull
        public String getOpenSourceLicenseWebUrl() {
            return openSourceLicenseWebUrl;
        }

        public void setTermsUrl(final String termsUrl) {
            LogUtils.d(TAG, "setTermsUrl" +
                    "[" +
                    "termsUrl=" + termsUrl +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(termsUrl)) {
                // Empty or null input leaves the terms URL untouched.
                return;
            }

            try {
                // "abc/" is stored as "abc"; "abc" is stored unchanged.
                final int endIdx = termsUrl.length() - (termsUrl.endsWith("/") ? 1 : 0);
                final String serverUrl = termsUrl.substring(0, endIdx);

                // Update url information
                Environment2.setTermsUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setTermsUrl Exception : ", e);
            }        }


        @NotNull
        public String getBackupAuthWebUrl() {
            return backupAuthWebUrl;
        }

        public void setPrivacyUrl(final String privacyUrl) {
            LogUtils.d(TAG, "setBackupAuthWebUrl" +
                    "[" +
                    "privacyUrl=" + privacyUrl +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(privacyUrl)) {
                // Empty or null input keeps the stored privacy URL.
                return;
            }

            try {
                // One trailing slash is removed, as in the other URL setters.
                final int endIdx = privacyUrl.length() - (privacyUrl.endsWith("/") ? 1 : 0);
                final String serverUrl = privacyUrl.substring(0, endIdx);

                // Update url information
                Environment2.setPrivacyUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setPrivacyUrl Exception : ", e);
            }        }


        @NotNull
        public String getTermsUrl() {
            return termsUrl;
        }

        public void setParentalContentUrl(final String parentalContent) {
            LogUtils.d(TAG, "setParentalContentUrl" +
                    "[" +
                    "parentalContent=" + parentalContent +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(parentalContent)) {
                // Empty or null input keeps the stored parental content URL.
                return;
            }

            try {
                // The parameter is named parentalContent, but the trimmed value is stored as
                // parentalContentUrl.
                final int endIdx = parentalContent.length() - (parentalContent.endsWith("/") ? 1 : 0);
                final String serverUrl = parentalContent.substring(0, endIdx);

                // Update url information
                Environment2.setParentalContentUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setParentalContentUrl Exception : ", e);
            }        }


        @NotNull
        public String getPrivacyUrl() {
            return privacyUrl;
        }


        public void setPurchaseTicketUrl(final String purchaseTicket) {
            LogUtils.d(TAG, "setPurchaseTicketUrl" +
                    "[" +
                    "purchaseTicket=" + purchaseTicket +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(purchaseTicket)) {
                // Empty or null input leaves the purchase ticket URL as it was.
                return;
            }

            try {
                final int endIdx = purchaseTicket.length() - (purchaseTicket.endsWith("/") ? 1 : 0);
                final String serverUrl = purchaseTicket.substring(0, endIdx);

                // Update url information
                Environment2.setPurchaseTicketUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setPurchaseTicketUrl Exception : ", e);
            }        }

        @NotNull
        public String getParentalContentUrl() {
            return parentalContentUrl;
        }


        public void setIdentificationUrl(final String identification) {
            LogUtils.d(TAG, "setIdentificationUrl" +
                    "[" +
                    "identification=" + identification +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(identification)) {
                // Empty or null input keeps the stored identification URL.
                return;
            }

            try {
                final int endIdx = identification.length() - (identification.endsWith("/") ? 1 : 0);
                final String serverUrl = identification.substring(0, endIdx);

                // Update url information
                Environment2.setIdentificationUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setIdentificationUrl Exception : ", e);
            }        }

        @NotNull
        public String getPurchaseTicketUrl() {
            return purchaseTicketUrl;
        }


        public void setShareUrl(final String share) {
            LogUtils.d(TAG, "setShareUrl" +
                    "[" +
                    "share=" + share +
                    "]");
            // Check empty string
            if (TextUtils.isEmpty(share)) {
                // Empty or null input leaves shareUrl unchanged.
                return;
            }

            try {
                // The trimmed value goes into the static shareUrl field through
                // Environment2.setShareUrl.
                final int endIdx = share.length() - (share.endsWith("/") ? 1 : 0);
                final String serverUrl = share.substring(0, endIdx);

                // Update url information
                Environment2.setShareUrl(serverUrl);
            } catch (final Exception e) {
                LogUtils.e(TAG, "setShareUrl Exception : ", e);
            }        }

        @NotNull
        public String getIdentificationUrl() {
            return identificationUrl;
        }

        public float getScaleFactor() {
            // Returns 1.0f until setScaleFactor is called.
            return Environment2.getScaleFactor();
        }


        public float getDensityFactor() {
            // Returns 1.0f until setDensityFactor is called.
            return Environment2.getDensityFactor();

        }
    }


    public static String getTag() {
        // Returns the simple class name, which every Configuration method uses as its log tag.
        return TAG;
    }

    public static boolean isConfigurationSetup() {
        return isConfigurationSetup;
    }

    public static void setIsConfigurationSetup(boolean isConfigurationSetup) {
        // Writes the flag without logging. The Configuration wrapper logs first and then calls
        // this, and both update the same field.
        Environment2.isConfigurationSetup = isConfigurationSetup;
    }

    public static int getServiceStatus() {
        return serviceStatus;
    }

    public static void setServiceStatus(int serviceStatus) {
        // Stores the value as given; Configuration.setServiceStatus adds only a debug log.
        Environment2.serviceStatus = serviceStatus;
    }

    public static String getMyInfoUrl() {
        return myInfoUrl;
    }

    public static void setMyInfoUrl(String myInfoUrl) {
        // Stores the argument as given. Unlike Configuration.setMyInfoUrl, it does not skip empty
        // or null input and does not remove a trailing slash.
        Environment2.myInfoUrl = myInfoUrl;
    }

    public static String getNoticeWebUrl() {
        return noticeWebUrl;
    }

    public static void setNoticeWebUrl(String noticeWebUrl) {
        // Stores the value as given, with none of the empty check or slash trimming done by the
        // Configuration setter.
        Environment2.noticeWebUrl = noticeWebUrl;
    }

    public static String getCsWebUrl() {
        return csWebUrl;
    }

    public static void setCsWebUrl(String csWebUrl) {
        Environment2.csWebUrl = csWebUrl;
    }

    public static String getFaqWebUrl() {
        return faqWebUrl;
    }

    public static void setFaqWebUrl(String faqWebUrl) {
        Environment2.faqWebUrl = faqWebUrl;
    }

    public static String getOpenSourceLicenseWebUrl() {
        return openSourceLicenseWebUrl;
    }

    public static void setOpenSourceLicenseWebUrl(String openSourceLicenseWebUrl) {
        Environment2.openSourceLicenseWebUrl = openSourceLicenseWebUrl;
    }

    public static String getBackupAuthWebUrl() {
        return backupAuthWebUrl;
    }

    public static void setBackupAuthWebUrl(String backupAuthWebUrl) {
        Environment2.backupAuthWebUrl = backupAuthWebUrl;
    }

    public static String getTermsUrl() {
        return termsUrl;
    }

    public static void setTermsUrl(String termsUrl) {
        Environment2.termsUrl = termsUrl;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static void setPrivacyUrl(String privacyUrl) {
        Environment2.privacyUrl = privacyUrl;
    }

    public static String getParentalContentUrl() {
        return parentalContentUrl;
    }

    public static void setParentalContentUrl(String parentalContentUrl) {
        Environment2.parentalContentUrl = parentalContentUrl;
    }

    public static String getPurchaseTicketUrl() {
        return purchaseTicketUrl;
    }

    public static void setPurchaseTicketUrl(String purchaseTicketUrl) {
        Environment2.purchaseTicketUrl = purchaseTicketUrl;
    }

    public static String getIdentificationUrl() {
        return identificationUrl;
    }

    public static void setIdentificationUrl(String identificationUrl) {
        Environment2.identificationUrl = identificationUrl;
    }

    public static void setShareUrl(String shareUrl) {
        // Assigns the value as given; Configuration.setShareUrl is the path that trims the slash
        // and skips empty input.
        Environment2.shareUrl = shareUrl;
    }

    public static int getRegisteredDeviceLimit() {
        return registeredDeviceLimit;
    }

    public static void setRegisteredDeviceLimit(int registeredDeviceLimit) {
        // No range check; any int, including negative, is kept.
        Environment2.registeredDeviceLimit = registeredDeviceLimit;
    }

    @Nullable
    public static Region getRegion() {
        return region;
    }

    public static void setRegion(@Nullable Region region) {
        // Accepts null; configure then takes the 2203 and default application id branch.
        Environment2.region = region;
    }

    public static boolean isBackground() {
        return isBackground;
    }

    public static void setIsBackground(boolean isBackground) {
        Environment2.isBackground = isBackground;
    }

    public static void setIsAppStarted(boolean isAppStarted) {
        // Written by configure through Configuration.setIsAppStarted, or by direct callers.
        Environment2.isAppStarted = isAppStarted;
    }

    public static int getSessionCount() {
        return sessionCount;
    }

    public static void setSessionCount(int sessionCount) {
        // Overwrites the count outright; nothing here adds to the previous value.
        Environment2.sessionCount = sessionCount;
    }

    public static int getScreenLongSide() {
        // Shares its field with getScreenWidth, so both return the same long side.
        return screenLongSide;
    }

    public static void setScreenLongSide(int screenLongSide) {
        Environment2.screenLongSide = screenLongSide;
    }

    public static int getScreenShortSide() {
        // Shares its field with getScreenHeight, so both return the same short side.
        return screenShortSide;
    }

    public static void setScreenShortSide(int screenShortSide) {
        Environment2.screenShortSide = screenShortSide;
    }

    public static float getScaleFactor() {
        // 1.0f until set; the value is kept as given.
        return scaleFactor;
    }

    public static void setScaleFactor(float scaleFactor) {
        Environment2.scaleFactor = scaleFactor;
    }

    public static float getDensityFactor() {
        // 1.0f until set; a value of 1.5f means one and a half times.
        return densityFactor;
    }

    public static void setDensityFactor(float densityFactor) {
        Environment2.densityFactor = densityFactor;
    }

    /**
     * The screen's long side in pixels, as BaseActivity.updateDisplayMetrics stores it.
     */
    public static int getScreenWidth() {
        // Because this returns the long side, in portrait it reports the physical height, not the
        // width.
        return screenLongSide;
    }

    /**
     * The screen's short side in pixels, as BaseActivity.updateDisplayMetrics stores it.
     */
    public static int getScreenHeight() {
        // Because this returns the short side, in portrait it reports the physical width.
        return screenShortSide;
    }
}
