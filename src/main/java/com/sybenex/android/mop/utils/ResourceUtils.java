/*
 * Resolves resource names to ids at run time through Resources.getIdentifier in the app's own
 * package, so code can name resources as strings. Every typed getter is getResId with a fixed
 * type, and getString, getColor and the bitmap helpers build on those ids.
 */
package com.sybenex.android.mop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

/**
 * Looks up the app's resources by name; an unknown name gives id 0 (and a null string).
 */
public class ResourceUtils {

    private static int getResId(Context context, String name, String type) {
        // A null context or name returns 0 before any lookup, the same value getIdentifier gives
        // for an unknown name, so callers only test for 0.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdResId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getLayoutResId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getDrawableResId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getMipmapResId(Context context, String name) {
        return getResId(context, name, "mipmap");
    }

    public static int getStringResId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getArrayResId(Context context, String name) {
        return getResId(context, name, "array");
    }

    public static int getDimenResId(Context context, String name) {
        return getResId(context, name, "dimen");
    }

    public static int getIntegerResId(Context context, String name) {
        return getResId(context, name, "integer");
    }

    /**
     * The string, formatted with args when there are any; null for an unknown name.
     */
    public static String getString(Context context, String name, Object... args) {
        int id = getStringResId(context, name);
        if (id == 0) {
            return null;
        }
        // Without args the plain getString is used, so a % in the text stays literal. With args
        // the text is formatted; for example, a string "%1$d items" with 3 gives "3 items".
        return args.length == 0 ? context.getString(id) : context.getString(id, args);
    }

    public static int getColor(Context context, String name) {
        // Returns the colour value itself as an ARGB int, not its resource id.
        return ContextCompat.getColor(context, getResId(context, name, "color"));
    }

    public static Bitmap getBitmapFromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getBitmapFromResource(Context context, String name) {
        // The name is looked up as a drawable, never as a mipmap.
        return getBitmapFromResource(context, getDrawableResId(context, name));
    }

    /**
     * The FCM sender id that the app's configuration holds as the string gcm_defaultSenderId.
     */
    public static String getFcmSenderId(Context context) {
        // Returns null when the app has no string resource of that name.
        return getString(context, "gcm_defaultSenderId");
    }
}
