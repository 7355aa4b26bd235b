/*
 * A text view that underlines all of its text by wrapping each value passed to setText.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnderlineTextView extends AppCompatTextView {
   public void setText(@NotNull CharSequence text, @NotNull TextView.BufferType type) {
      Intrinsics.checkParameterIsNotNull(text, "text");
      Intrinsics.checkParameterIsNotNull(type, "type");
      // Copying into a SpannableString keeps the spans the text already had. The underline is
      // added on top, from 0 to the text's length, with no span flags.
      SpannableString underlined = new SpannableString(text);
      int start = 0;
      int end = underlined.length();
      int flags = 0;
      underlined.setSpan(new UnderlineSpan(), start, end, flags);
      super.setText((CharSequence)underlined, type);
   }

   public UnderlineTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkParameterIsNotNull(context, "context");
   }
}
