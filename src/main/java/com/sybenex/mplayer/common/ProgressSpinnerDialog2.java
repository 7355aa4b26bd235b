/*
 * Builds a title-less dialog with a transparent background that dims what lies behind it and shows
 * a tinted spinner above an optional white caption. The constructor assembles the views in a
 * vertical, centred LinearLayout; show() hides the caption whenever its text is empty before
 * displaying, and setDimBehind can switch the dimming off or on later. Failures in dimming or
 * showing are logged rather than thrown.
 */
package com.sybenex.mplayer.common;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenex.mplayer.common.utils.LogUtils;

import org.jetbrains.annotations.NotNull;

public final class ProgressSpinnerDialog2 extends Dialog {
   private final String tag;
   private final int padding;
   private final Context context;
   private ProgressBar progressBar;
   private TextView textView;
   private LinearLayout layout;

   public final void setDimBehind(boolean flag) {
      try {
         Window window;
         if (flag) {
            window = this.getWindow();
            // Flag 2 is WindowManager.LayoutParams.FLAG_DIM_BEHIND.
            window.addFlags(2);
         } else {
            window = this.getWindow();
            window.clearFlags(2);
         }
      } catch (IllegalArgumentException e) {
         LogUtils.w(this.tag, "IllegalArgumentException : ", (Throwable)e);
      }

   }

   @Override
   public void show() {
      // 8 is View.GONE and 0 is View.VISIBLE; checked on every show, so a caption set after
      // construction appears and a cleared one takes no space.
      this.textView.setVisibility(TextUtils.isEmpty((CharSequence)this.textView.getText()) ? 8 : 0);

      try {
         // Any exception from the base show is logged and swallowed, so the caller continues with
         // the dialog not shown.
         super.show();
      } catch (Exception e) {
         LogUtils.w(this.tag, "Exception : ", (Throwable)e);
      }

   }

   public ProgressSpinnerDialog2(@NotNull Context dialogContext, int progressSpinnerStyle) {
      super(dialogContext);
      this.context = dialogContext;
      String simpleName = ProgressSpinnerDialog2.class.getSimpleName();
      this.tag = simpleName;
      this.padding = 10;
      this.layout = new LinearLayout(this.context);
      this.progressBar = new ProgressBar(this.context, (AttributeSet)null, progressSpinnerStyle);
      this.textView = new TextView(this.context);
      // 1 is Window.FEATURE_NO_TITLE; Android requires window features before content is added, so
      // this precedes addContentView.
      this.requestWindowFeature(1);
      Window window = this.getWindow();
      // A ColorDrawable of 0 is fully transparent, leaving only the spinner and caption visible.
      window.setBackgroundDrawable((Drawable)(new ColorDrawable(0)));
      this.setDimBehind(true);
      // -2 is WRAP_CONTENT for both sizes; the same params object serves the spinner, the caption
      // and the content view.
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
      this.progressBar = new ProgressBar(this.context, (AttributeSet)null, progressSpinnerStyle);
      this.progressBar.setLayoutParams(layoutParams);
      // SRC_IN replaces the spinner's colour with the fixed tint while keeping its shape.
      this.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#bb9569"), PorterDuff.Mode.SRC_IN);
      this.textView = new TextView(this.context);
      this.textView.setVisibility(8);
      this.textView.setLayoutParams(layoutParams);
      // -1 is 0xFFFFFFFF, opaque white; the padding puts 10 px between spinner and caption.
      this.textView.setTextColor(-1);
      this.textView.setPadding(0, this.padding, 0, 0);
      this.layout = new LinearLayout(this.context);
      // 17 is Gravity.CENTER and orientation 1 is vertical, stacking the spinner above the
      // caption.
      this.layout.setGravity(17);
      this.layout.setOrientation(1);
      this.layout.addView((View)this.progressBar);
      this.layout.addView((View)this.textView);
      this.addContentView((View)this.layout, layoutParams);
   }

   // Falls back to the default spinner style when bit 1 of the mask is set
   public ProgressSpinnerDialog2(Context context, int progressSpinnerStyle, int mask, DefaultConstructorMarker marker) {
      // Example: mask 2 or 3 discards progressSpinnerStyle and uses the large style; mask 0 or 1
      // keeps it.
      this(context, (mask & 2) != 0 ? ProgressStyle.INSTANCE.getStyle() : progressSpinnerStyle);
   }

   public static final class ProgressStyle {
      public static final ProgressStyle INSTANCE;
      private static final int progressBarStyle = android.R.attr.progressBarStyle;
      private static final int progressBarStyleInverse = android.R.attr.progressBarStyleInverse;
      private static final int progressBarStyleSmall = android.R.attr.progressBarStyleSmall;
      private static final int progressBarStyleSmallInverse = android.R.attr.progressBarStyleSmallInverse;
      private static int progressBarStyleLarge = android.R.attr.progressBarStyleLarge;
      private static final int progressBarStyleLargeInverse = android.R.attr.progressBarStyleLargeInverse;

      /**
       * Returns the framework's large spinner attribute, which the masked constructor uses as its
       * fallback.
       */
      public final int getStyle() {
         return progressBarStyleLarge;
      }

      private ProgressStyle() {
      }

      static {
         INSTANCE = new ProgressStyle();
      }
   }
}
