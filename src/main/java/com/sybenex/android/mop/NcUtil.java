/*
 * Gives the SDK two device facts. getAdvertisingId starts a worker thread that asks Google Play
 * services for the advertising id and answers through the callback, while getTimeZoneOffset reads
 * the default zone's offset at this instant. The public methods only forward to their Internal
 * twins.
 */
package com.sybenex.android.mop;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.TimeZone;

/**
 * The advertising id and the time zone as the SDK sends them.
 */
public class NcUtil {

    public static void getAdvertisingId(Context context, NcCallback callback) {
        getAdvertisingIdInternal(context, callback);
    }

    /**
     * Looks the id up off the main thread and answers {"adid"}, or UNKNOWN when no id can be had.
     */
    public static void getAdvertisingIdInternal(final Context context, final NcCallback callback) {
        // A new thread on every call, because getAdvertisingIdInfo blocks; the callback therefore
        // runs on this worker thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NcResult result;
                try {
                    NcJSONObject data = new NcJSONObject();
                    data.put("adid", AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
                    result = NcResultBuilder.buildSuccess(data);
                } catch (Exception e) {
                    // Any failure, such as Play services being absent, answers UNKNOWN with the
                    // exception's message.
                    result = NcResultBuilder.buildError(NcDomain.NcPlatformSdk_Initialize.getCode(), NcError.Error.UNKNOWN, e.getMessage());
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        }).start();
    }

    public static int getTimeZoneOffset() {
        return getTimeZoneOffsetInternal();
    }

    /**
     * Minutes east of UTC, now.
     */
    public static int getTimeZoneOffsetInternal() {
        // Milliseconds divided by 60000: UTC+9 gives 32400000 / 60000 = 540, zones west of UTC
        // give negatives, and daylight saving counts when it is in effect.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }
}
