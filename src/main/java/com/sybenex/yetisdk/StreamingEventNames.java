/*
 * Keeps event-name strings as static constants on a single shared instance. Only the start and
 * status names have getters, and the other four stay private.
 */
package com.sybenex.yetisdk;

import org.jetbrains.annotations.NotNull;

public final class StreamingEventNames {

    public static final StreamingEventNames instance = new StreamingEventNames();


    @NotNull
    private static final String accountRegistration = "account_registration";
    @NotNull
    private static final String accountRegistrationSecure = "account_registration_secure";
    @NotNull
    private static final String login = "login";
    @NotNull
    private static final String push = "push";
    /**
     * Not final, yet nothing here reassigns it, so getStartStreaming returns "start_streaming".
     */
    @NotNull
    private static String startStreaming = "start_streaming";
    @NotNull
    private static String streamingStatus = "streaming_status";



    private StreamingEventNames() {
    }

    @NotNull
    public final String getStartStreaming() {
        return startStreaming;
    }

    @NotNull
    public final String getStreamingStatus() {
        return streamingStatus;
    }
}
