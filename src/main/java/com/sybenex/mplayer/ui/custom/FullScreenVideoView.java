/*
 * A VideoView that takes the whole space its parent offers and loops its video through the shared
 * prepared listener. On API 26 and later it plays without requesting audio focus. All three
 * constructors apply the same setup.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import org.jetbrains.annotations.NotNull;

public final class FullScreenVideoView extends VideoView {
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // Replaces the size VideoView measured from the video's proportions with the parent's specs,
      // so the view fills the offered area whatever shape the video has.
      this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
   }

   public FullScreenVideoView(@NotNull Context context) {
      super(context);
      if(Build.VERSION.SDK_INT >= 26) {
         // 0 is AudioManager.AUDIOFOCUS_NONE, so starting playback does not request focus from
         // other audio.
         this.setAudioFocusRequest(0);
      }

      this.setOnPreparedListener((MediaPlayer.OnPreparedListener)FullScreenVideoView$1.INSTANCE);
   }

   public FullScreenVideoView(@NotNull Context context, @NotNull AttributeSet attrs) {
      super(context, attrs);
      if(Build.VERSION.SDK_INT >= 26) {
         this.setAudioFocusRequest(0);
      }

      this.setOnPreparedListener((MediaPlayer.OnPreparedListener)FullScreenVideoView$1.INSTANCE);
   }

   public FullScreenVideoView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      if(Build.VERSION.SDK_INT >= 26) {
         this.setAudioFocusRequest(0);
      }

      this.setOnPreparedListener((MediaPlayer.OnPreparedListener)FullScreenVideoView$1.INSTANCE);
   }
}
