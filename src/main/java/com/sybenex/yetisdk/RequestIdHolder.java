/*
 * Supplies the request id for API calls; the private currentId starts at 1 and is never changed,
 * so every call gets 1.
 */
package com.sybenex.yetisdk;

public final class RequestIdHolder {
    public static final Companion Companion = new Companion();
    private static int currentId = 1;

    public static final int getCurrentId()
    {
        return currentId;
    }

    public static final class Companion
    {
        private Companion() {}

        public final int getCurrentId()
        {
            return RequestIdHolder.getCurrentId();
        }
    }
}
