/*
 * Filters repeated clicks: isSingleClick accepts a click only if more than 1000 ms have passed
 * since the last accepted one.
 */
package com.sybenex.android.mop.internal;

class BaseSingleClickListener {
    private static final String TAG = "BaseSingleClickListener";

    private static final long MIN_CLICK_INTERVAL = 1000;

    private long mPrevClickTime;

    /**
     * Rejected clicks do not move mPrevClickTime. After a click accepted at t, a click at t+600 is
     * rejected and one at t+1200 is accepted.
     */
    protected boolean isSingleClick() {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - mPrevClickTime;

        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return false;
        }

        mPrevClickTime = currentTime;
        return true;
    }
}
