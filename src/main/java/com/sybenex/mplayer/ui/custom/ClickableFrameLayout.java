/*
 * A FrameLayout that makes itself clickable when constructed. On API 23 and later it also draws
 * the ripple_rectangle drawable as its foreground, so presses show feedback. Every constructor
 * funnels into the four-argument one.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sybenex.mplayer.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClickableFrameLayout extends FrameLayout {
   public ClickableFrameLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
      // Mask 12 is 4|8, so both defStyleAttr and defStyleRes become 0.
      this(context, attrs, 0, 0, 12, (DefaultConstructorMarker)null);
   }

   // Substitutes 0 for the style arguments flagged in mask.
   public ClickableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) {
      this(context, attrs, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
   }

   public ClickableFrameLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      // Mask 8 zeroes only defStyleRes and keeps the given defStyleAttr.
      this(context, attrs, defStyleAttr, 0, 8, (DefaultConstructorMarker)null);
   }

   public ClickableFrameLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      Intrinsics.checkParameterIsNotNull(context, "context");
      // A clickable view takes touches and enters the pressed state even when no listener is set.
      this.setClickable(true);
      if(Build.VERSION.SDK_INT >= 23) {
         this.setForeground(context.getDrawable(R.drawable.ripple_rectangle));
      }

   }
}
