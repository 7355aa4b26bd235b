/*
 * Finds a drawable's resource id by name within the app's own package through
 * Resources.getIdentifier, returning 0 when the name is unknown or the lookup throws.
 */
package com.sybenex.mplayer.common;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class ResourceLookup {
   public static final ResourceLookup INSTANCE = new ResourceLookup();

   private final int getResourceId(Context context, String xmlName, String resourceName) {
      try {
         return context.getResources().getIdentifier(xmlName, resourceName, context.getPackageName());
      } catch (Exception e) {
         return 0;
      }
   }

   public final int getDrawableId(@NotNull Context context, @NotNull String xmlName) {
      return this.getResourceId(context, xmlName, "drawable");
   }

   private ResourceLookup() {
   }
}
