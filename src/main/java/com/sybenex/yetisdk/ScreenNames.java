/*
 * Keeps string identifiers for app screens as static constants on a single shared instance. Only
 * three of them can be read from outside, through instance getters that return the static fields.
 * The remaining constants are private and have no accessors.
 */
package com.sybenex.yetisdk;

import org.jetbrains.annotations.NotNull;

public final class ScreenNames {

    /**
     * Callers need this instance to reach the getters, even though the getters read static fields.
     */
    public static final ScreenNames instance = new ScreenNames();

    @NotNull
    private static final String appAuthority = "app_authority";

    @NotNull
    private static final String agreement = "agreement";
    @NotNull
    private static final String selectAccount = "select_account";
    @NotNull
    private static final String deviceAuthNotice = "device_auth_notice";

    @NotNull
    private static final String privacyPolicyAgreement = "privacy_policy_agreement";
    @NotNull
    private static final String backupAuthNative = "backup_auth_native";
    @NotNull
    private static final String deviceAuthNameMake = "device_auth_name_make";
    @NotNull
    private static final String deviceAuthCompletion = "device_auth_completion";
    @NotNull
    private static final String selectGame = "select_game";

    /**
     * Unlike most constants here it is not final, but nothing in this class reassigns it, so
     * getStreamingError returns "streaming_error".
     */
    @NotNull
    private static String streamingError = "streaming_error";
    @NotNull
    private static final String streaming = "streaming";
    /**
     * Same text as StreamingEventNames.getStartStreaming returns.
     */
    @NotNull
    private static String startStreaming = "start_streaming";
    @NotNull
    private static String endStreaming = "end_streaming";
    @NotNull
    private static final String setting = "setting";
    @NotNull
    private static final String alert = "alert";

    private ScreenNames() {
    }

    @NotNull
    public final String getStreamingError() {
        return streamingError;
    }

    @NotNull
    public final String getStartStreaming() {
        return startStreaming;
    }

    @NotNull
    public final String getEndStreaming() {
        return endStreaming;
    }
}
