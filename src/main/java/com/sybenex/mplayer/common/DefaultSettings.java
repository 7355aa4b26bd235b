/*
 * Exposes one shared instance whose getValue reads a static field that the static block sets to 2.
 */
package com.sybenex.mplayer.common;

public final class DefaultSettings {
   private static int value;
   private static final int UNUSED_VALUE = 1;
   public static final DefaultSettings INSTANCE;

   public final int getValue() {
      return value;
   }

   private DefaultSettings() {
   }

   static {
      INSTANCE = new DefaultSettings();
      value = 2;
   }
}
