/*
 * Gson model pairing a push provider code and a device token with a PushOptionData block of
 * per-app settings under snake_case JSON keys. The option flags arrive as integers, and the
 * getters turn them into booleans. Only the exact value 1 counts as true; any other number, such
 * as 2 or -1, reads as false.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

public class PushTokenInfoData
{
    public static class PushOptionData
    {
        @SerializedName("app_id")
        String appId;

        @SerializedName("push_enable")
        int pushEnable;

        @SerializedName("ad_push_enable")
        int adPushEnable;

        @SerializedName("night_push_enable")
        int nightPushEnable;

        @SerializedName("country")
        String country;

        @SerializedName("language")
        String language;

        @SerializedName("timezone")
        String timezone;

        /**
         * Sets only pushEnable, to 1 for true and 0 for false; the other flags stay 0 and the
         * strings stay null.
         */
        public PushOptionData(boolean enable)
        {
            pushEnable = enable ? 1 : 0;
        }

        public String getAppId()
        {
            return appId;
        }

        public String getCountry()
        {
            return country;
        }

        /**
         * Reads the ad_push_enable value, not a separate day setting, and is true only when that
         * value equals 1.
         */
        public boolean getDayPushEnable()
        {
            return adPushEnable==1;
        }

        public String getLanguage()
        {
            return language;
        }

        public boolean getNightPushEnable()
        {
            return nightPushEnable==1;
        }

        public boolean getPushEnable()
        {
            return pushEnable==1;
        }

        public String getTimezone()
        {
            return timezone;
        }

        @Override
        public String toString()
        {
            return "PushOptionData{" +
                   "appId='" + appId + '\'' +
                   ", pushEnable=" + pushEnable +
                   ", adPushEnable=" + adPushEnable +
                   ", nightPushEnable=" + nightPushEnable +
                   ", country='" + country + '\'' +
                   ", language='" + language + '\'' +
                   ", timezone='" + timezone + '\'' +
                   '}';
        }
    }

    @SerializedName("push_provider_code")
    String pushProviderCode;

    @SerializedName("device_token")
    String deviceToken;

    /**
     * Null when the options key is missing, so check getOptions before calling its getters.
     */
    @SerializedName("options")
    PushOptionData options;

    public String getDeviceToken()
    {
        return deviceToken;
    }

    public PushOptionData getOptions()
    {
        return options;
    }

    public String getPushProviderCode()
    {
        return pushProviderCode;
    }

    @Override
    public String toString()
    {
        return "PushTokenInfoData{" +
               "pushProviderCode='" + pushProviderCode + '\'' +
               ", deviceToken='" + deviceToken + '\'' +
               ", options=" + options +
               '}';
    }


}
