/*
 * Computes a BitmapFactory sample size that brings the larger side of an image, taken from
 * dimensions already read into the options, close to a requested size.
 */
package com.sybenex.android.mop.utils;

import android.graphics.BitmapFactory;

import com.sybenex.mplayer.common.utils.LogUtils;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Requests below 8 pixels skip scaling and return 1.
     */
    private static final int IMAGE_SIZE_MIN = 8;

    public static int calculateInSampleSize(BitmapFactory.Options options, int requestedSize) {
        if (options == null || requestedSize < IMAGE_SIZE_MIN) {
            return 1;
        }

        int inSampleSize = 1;
        final int width = options.outWidth;
        final int height = options.outHeight;
        LogUtils.d(TAG, "image width=%s, height=%s", width, height);

        // Example: 4000x3000 with a requested size of 1000 gives ratios 4 and 3, and 4 is kept;
        // 1400 against 1000 rounds to 1. Unset sizes of 0 or -1 skip this step and return 1.
        if (height > requestedSize || width > requestedSize) {
            final int heightRatio = Math.round((float) height / (float) requestedSize);
            final int widthRatio = Math.round((float) width / (float) requestedSize);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }

        LogUtils.d(TAG, "calculateInSampleSize : %s", inSampleSize);
        return inSampleSize;
    }

}
