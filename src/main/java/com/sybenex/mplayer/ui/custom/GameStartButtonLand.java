/*
 * A landscape start control that inflates a layout with a start button and a progress image, and
 * switches between them while a start request is pending. A click hides the button, reveals the
 * spinning progress image, calls onClickStart and arms a 30-second timeout. When the timeout fires
 * it restores the button and calls onTimeOver, and reset() cancels the timeout and restores the
 * button. Child views are looked up through a per-instance cache keyed by id.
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

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameStartButtonLand extends FrameLayout {
   /**
    * Called synchronously on each accepted click, before the timeout is armed. It may be null.
    */
   @Nullable
   private Function0<Unit> onClickStart;
   /**
    * Called when the 30-second timeout fires, after the button has already been restored. It may
    * be null.
    */
   @Nullable
   private Function0<Unit> onTimeOver;
   /**
    * A lazily created map from view id to the View found for it.
    */
   private HashMap viewCache;
   /**
    * Only the timeout is posted here, so reset() can clear it with a null token.
    */
   private final Handler timeoutHandler = new Handler();

   public static final void setLoadingFor(GameStartButtonLand button, boolean loading) {
      button.setLoading(loading);
   }

   /**
    * The button turns INVISIBLE (4), which keeps its layout space. The progress image is shown or
    * hidden by scaling it to 1 or 0, not by visibility, so the rotation attached in the
    * constructor stays on that view.
    */
   private final void setLoading(boolean loading) {
      float scale;
      ClickableFrameLayout startButton;
      ImageView progressView;
      if(loading) {
         startButton = (ClickableFrameLayout)this.findCachedView(R.id.btn_start);
         Intrinsics.checkNotNullExpressionValue(startButton, "btn_start");
         startButton.setVisibility(4);
         progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         scale = 1.0F;
         progressView.setScaleX(scale);
         progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         progressView.setScaleY(scale);
      } else {
         startButton = (ClickableFrameLayout)this.findCachedView(R.id.btn_start);
         Intrinsics.checkNotNullExpressionValue(startButton, "btn_start");
         startButton.setVisibility(0);
         progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         scale = 0.0F;
         progressView.setScaleX(scale);
         progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
         Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
         progressView.setScaleY(scale);
      }
   }

   // Substitutes 0 for the style arguments flagged in mask.
   public GameStartButtonLand(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) {
      this(context, attrs, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
   }

   public GameStartButtonLand(@NotNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0, 0, 12, (DefaultConstructorMarker)null);
   }

   public GameStartButtonLand(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0, 8, (DefaultConstructorMarker)null);
   }

   public GameStartButtonLand(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      // The layout must be added before any findCachedView call, because lookups search this
      // view's children.
      this.addView(Utils.getViewInstance(context, R.layout.layout_game_start_land));
      ImageView progressView = (ImageView)this.findCachedView(R.id.img_start_progress);
      Intrinsics.checkNotNullExpressionValue(progressView, "img_start_progress");
      // Rotates from 0 to 360 degrees about the image centre, repeating forever (-1) once every
      // 2000 ms at constant speed. Pivot type 1 means relative to self, at 0.5 in each direction.
      RotateAnimation rotation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
      rotation.setRepeatCount(-1);
      rotation.setInterpolator((Interpolator)(new LinearInterpolator()));
      rotation.setDuration(2000L);
      progressView.setAnimation((Animation)rotation);
      // Starts in the idle state, with the button visible and the progress image scaled to zero.
      this.setLoading(false);
      ClickableFrameLayout startButton = (ClickableFrameLayout)this.findCachedView(R.id.btn_start);
      View.OnClickListener clickListener = (View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            GameStartButtonLand.this.onStartClicked();
         }
      });
      startButton.setOnClickListener(clickListener);
   }

   public View findCachedView(int id) {
      // Found views are stored per id. A null result is stored too but reads back as null, so that
      // id is searched again on the next call.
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
    * Accepts a click only while the button is VISIBLE (0). During loading it is INVISIBLE, so
    * repeated calls, including direct ones, start nothing until reset or the timeout.
    */
   public final void onStartClicked() {
      ClickableFrameLayout startButton = (ClickableFrameLayout)this.findCachedView(R.id.btn_start);
      Intrinsics.checkNotNullExpressionValue(startButton, "btn_start");
      if(startButton.getVisibility() == 0) {
         this.setLoading(true);
         // onClickStart runs before the timeout is posted, so a reset() made from inside it does
         // not cancel this attempt's timeout.
         if(this.onClickStart != null) {
            Unit result = (Unit)this.onClickStart.invoke();
         }

         // Give up waiting after 30 seconds.
         this.timeoutHandler.postDelayed((Runnable)(new Runnable() {
            // Fires 30000 ms after the click unless reset() removes it first. The button is
            // restored before onTimeOver is called.
            public final void run() {
               GameStartButtonLand.setLoadingFor(GameStartButtonLand.this, false);
               if(GameStartButtonLand.this.getOnTimeOver() != null) {
                  Unit result = (Unit)GameStartButtonLand.this.getOnTimeOver().invoke();
               }

            }
         }), 30000L);
      }

   }

   public final void reset() {
      // A null token removes every pending callback and message on this handler, which here means
      // the timeout.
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
