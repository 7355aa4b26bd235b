/*
 * A LinearLayout whose measured size comes from the measure specs its parent passes in, not from
 * the sizes of its children.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.jetbrains.annotations.NotNull;

public final class FullScreenLinearLayout extends LinearLayout {
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // super.onMeasure still runs so the children get measured, and then its result for this view
      // is overwritten with the raw specs.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
   }

   public FullScreenLinearLayout(@NotNull Context context) {
      super(context);
   }

   public FullScreenLinearLayout(@NotNull Context context, @NotNull AttributeSet attrs) {
      super(context, attrs);
   }

   public FullScreenLinearLayout(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
}
