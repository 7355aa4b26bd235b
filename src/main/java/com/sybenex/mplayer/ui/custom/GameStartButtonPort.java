/*
 * A portrait start control built on a layout with a start label, a progress image and a clickable
 * button. A click while the label is visible hides the label, shows and spins the progress image,
 * calls onClickStart and arms a 30-second timeout. When the timeout fires it restores the idle
 * state and calls onTimeOver, and reset() cancels the timeout and restores idle. Child views come
 * from a per-instance cache keyed by id and filled on first lookup.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameStartButtonPort extends FrameLayout {
   @Nullable
   private Function0<Unit> onClickStart;
   @Nullable
   private Function0<Unit> onTimeOver;
   /**
    * A lazily created map from view id to View. Misses are retried, because a stored null reads
    * back as null.
    */
   private HashMap viewCache;
   /**
    * Only the 30-second timeout is posted here, so reset() can clear it with a null token.
    */
   private final Handler timeoutHandler = new Handler();

   public static final void setLoadingFor(GameStartButtonPort button, boolean loading) {
      button.setLoading(loading);
   }

   /**
    * Loading hides the label with GONE (8), which frees its space, and scales the progress image
    * to 1. Idle makes the label VISIBLE (0) and scales the image to 0, leaving any attached
    * animation in place.
    */
   private final void setLoading(boolean loading) {
      if(loading) {
         TextView startText = (TextView)this.findCachedView(R.id.txt_start);
         Intrinsics.checkNotNullExpressionValue(startText, "txt_start");
         startText.setVisibility(8);
         ImageView progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         progressView.setScaleX(1.0F);
         progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         progressView.setScaleY(1.0F);
         progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         // A new rotation is built each time loading starts. It turns 0 to 360 degrees about the
         // image centre (pivot type 1, 0.5 each way), repeating forever (-1) every 2000 ms at
         // constant speed.
         RotateAnimation rotation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
         rotation.setRepeatCount(-1);
         rotation.setInterpolator((Interpolator)(new LinearInterpolator()));
         rotation.setDuration(2000L);
         rotation.start();
         progressView.setAnimation((Animation)rotation);
      } else {
         TextView startText = (TextView)this.findCachedView(R.id.txt_start);
         Intrinsics.checkNotNullExpressionValue(startText, "txt_start");
         startText.setVisibility(0);
         ImageView progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         progressView.setScaleX(0.0F);
         progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         progressView.setScaleY(0.0F);
      }
   }

   // Substitutes 0 for the style arguments flagged in mask.
   public GameStartButtonPort(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) {
      this(context, attrs, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
   }

   public GameStartButtonPort(@NotNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0, 0, 12, (DefaultConstructorMarker)null);
   }

   public GameStartButtonPort(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0, 8, (DefaultConstructorMarker)null);
   }

   public GameStartButtonPort(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      // The layout must be added before any findCachedView call, because lookups search this
      // view's children.
      this.addView(Utils.getViewInstance(context, R.layout.layout_game_start_port));
      // Starts idle, with the label visible and the progress image scaled to zero.
      this.setLoading(false);
      ClickableFrameLayout startButton = (ClickableFrameLayout)this.findCachedView(R.id.btn_start);
      View.OnClickListener clickListener = (View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            TextView startText = (TextView)GameStartButtonPort.this.findCachedView(R.id.txt_start);
            Intrinsics.checkNotNullExpressionValue(startText, "txt_start");
            // The label's visibility acts as the busy flag: it is GONE while loading, so clicks
            // then do nothing.
            if(startText.getVisibility() == 0) {
               GameStartButtonPort.setLoadingFor(GameStartButtonPort.this, true);
               // onClickStart runs before the timeout is posted, so calling reset() inside it does
               // not cancel this attempt's timeout.
               if(GameStartButtonPort.this.getOnClickStart() != null) {
                  Unit result = (Unit)GameStartButtonPort.this.getOnClickStart().invoke();
               }

               // Give up waiting after 30 seconds.
               GameStartButtonPort.this.timeoutHandler.postDelayed((Runnable)(new Runnable() {
                  // Runs 30000 ms after an accepted click unless reset() removes it. The idle
                  // state is restored before onTimeOver is called.
                  public final void run() {
                     GameStartButtonPort.setLoadingFor(GameStartButtonPort.this, false);
                     if(GameStartButtonPort.this.getOnTimeOver() != null) {
                        Unit result = (Unit)GameStartButtonPort.this.getOnTimeOver().invoke();
                     }

                  }
               }), 30000L);
            }

         }
      });
      startButton.setOnClickListener(clickListener);
   }

   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   /**
    * Cancels any pending timeout and returns to idle. Calling it when already idle just reapplies
    * the idle state.
    */
   public final void reset() {
      this.timeoutHandler.removeCallbacksAndMessages(null);
      this.setLoading(false);
   }

   @Nullable
   public final Function0<Unit> getOnClickStart() {
      return this.onClickStart;
   }

   public final void setOnClickStart(@Nullable Function0<Unit> onClickStart) {
      this.onClickStart = onClickStart;
   }

   @Nullable
   public final Function0<Unit> getOnTimeOver() {
      return this.onTimeOver;
   }

   public final void setOnTimeOver(@Nullable Function0<Unit> onTimeOver) {
      this.onTimeOver = onTimeOver;
   }
}
