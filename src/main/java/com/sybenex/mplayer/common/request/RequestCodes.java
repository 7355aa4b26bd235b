/*
 * Gives request codes for activities started for a result, so their results can be told apart.
 */
package com.sybenex.mplayer.common.request;

/**
 * Request codes of the activities the app starts for a result. GateGamePortAccountInfoDialog
 * opens StreamingActivity with 1001.
 */
public final class RequestCodes {
    private RequestCodes() {
    }

    /** The gallery pick for the inquiry page's image upload (the web-view dialog). */
    public static int inquiryGallery() {
        // Differs from 1001, so the two results never share a code.
        return 1002;
    }
}
