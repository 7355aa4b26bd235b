/*
 * A text view that underlines whatever text it is given. On API 23 and later it also draws the
 * ripple_rectangle drawable as its foreground.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.sybenex.mplayer.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnderlineClickableTextView extends AppCompatTextView {
   /**
    * TextView's setText overloads route here, so all text set on the view is wrapped in one
    * UnderlineSpan over its full length. Empty text gets a zero-length span, and null text fails
    * the parameter check.
    */
   public void setText(@NotNull CharSequence text, @NotNull TextView.BufferType type) {
      Intrinsics.checkParameterIsNotNull(text, "text");
      Intrinsics.checkParameterIsNotNull(type, "type");
      SpannableString underlined = new SpannableString(text);
      int start = 0;
      int end = underlined.length();
      int flags = 0;
      underlined.setSpan(new UnderlineSpan(), start, end, flags);
      super.setText((CharSequence)underlined, type);
   }

   public UnderlineClickableTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkParameterIsNotNull(context, "context");
      if(Build.VERSION.SDK_INT >= 23) {
         this.setForeground(context.getDrawable(R.drawable.ripple_rectangle));
      }

   }
}
