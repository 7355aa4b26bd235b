/*
 * Resolves a drawable name to its resource id in the app's own package, giving 0 when none exists
 * or the lookup throws.
 */
package com.sybenex.mplayer.virtualkeyboard;

import android.content.Context;

public class ResourceLookup {
    public static int getDrawableId(Context context, String resource_name) {
        return getResourceId(context, resource_name, "drawable");
    }

    private static int getResourceId(Context context, String resource_name, String resource_type) {
        try {
            return context.getResources().getIdentifier(resource_name, resource_type, context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }
}
