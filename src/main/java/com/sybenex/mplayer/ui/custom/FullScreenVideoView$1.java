/*
 * A shared listener that, once a MediaPlayer is prepared, makes it loop playback and stops it from
 * keeping the screen on while playing.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.internal.Intrinsics;

import android.media.MediaPlayer;

final class FullScreenVideoView$1 implements MediaPlayer.OnPreparedListener {
   final public static FullScreenVideoView$1 INSTANCE = new FullScreenVideoView$1();

   public final void onPrepared(MediaPlayer player) {
      Intrinsics.checkNotNullExpressionValue(player, "mp");
      player.setLooping(true);
      player.setScreenOnWhilePlaying(false);
   }
}
