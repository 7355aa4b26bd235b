/*
 * Shows a short-lived message bubble that slides down from above this layout while fading in,
 * stays for a few seconds, then slides back up and fades out. One child TextView is built in the
 * constructor and moved between two y positions fixed at that time, using property animations. The
 * isShowing flag, the Handler and hideRunnable link the steps. The end of the show animation sets
 * the flag and schedules the hide, and setMessage reads the flag to decide whether the current
 * bubble must leave before the new text arrives.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventMessageView extends FrameLayout {
   /**
    * All durations are in milliseconds: 500 for each slide and 3000 on screen, so one
    * uninterrupted message lasts about 4 seconds.
    */
   private final long animDuration;
   /**
    * It is created with no Looper argument, so it posts to the looper of the thread that
    * constructed the view.
    */
   private final Handler handler;
   /**
    * It does nothing unless isShowing is true, so a run that arrives while no bubble is fully
    * shown has no effect.
    */
   private final Runnable hideRunnable;
   /**
    * True only from the end of a show animation until a hide animation ends; it is still false
    * during a slide-in.
    */
   private boolean isShowing;
   private float hiddenY;
   private TextView messageView;
   private final long displayDuration;
   /**
    * These four sizes are passed through Utils.dp2px before use. textSize is also applied directly
    * with unit 1, TypedValue.COMPLEX_UNIT_DIP.
    */
   private final int paddingVertical;
   private final int paddingHorizontal;
   private final int textSize;
   private final int offset;
   private float shownY;

   // Static accessors to the private state of a view.
   public static final void showTextOn(EventMessageView view, String text) {
      // Calls showText directly, so unlike setMessage it neither cancels a pending hide nor slides
      // the current bubble out first.
      view.showText(text);
   }

   public static final void setShowing(EventMessageView view, boolean showing) {
      view.isShowing = showing;
   }

   public static final boolean isShowing(EventMessageView view) {
      return view.isShowing;
   }

   public static final TextView getMessageView(EventMessageView view) {
      return view.messageView;
   }

   public static final Handler getHandler(EventMessageView view) {
      return view.handler;
   }

   public static final Runnable getHideRunnable(EventMessageView view) {
      return view.hideRunnable;
   }

   public static final long getDisplayDuration(EventMessageView view) {
      return view.displayDuration;
   }

   public static final float getHiddenY(EventMessageView view) {
      return view.hiddenY;
   }

   public static final long getAnimDuration(EventMessageView view) {
      return view.animDuration;
   }

   /**
    * If a bubble is fully shown, the timed hide is cancelled and the bubble slides out, and the
    * new text appears only when that exit animation ends. Otherwise, including while a slide-in is
    * still running, the text is swapped at once and the slide-in restarts from the current
    * position.
    */
   public final void setMessage(@NotNull String message) {
      Intrinsics.checkParameterIsNotNull(message, "message");
      if(this.isShowing) {
         // Without this, the hide scheduled for the old message would still fire and could cut the
         // new one short.
         this.handler.removeCallbacks(this.hideRunnable);
         this.messageView.animate().y(this.hiddenY).alpha(0.0F).setDuration(this.animDuration).setListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
            public void onAnimationRepeat(@NotNull Animator animator) {
               Intrinsics.checkParameterIsNotNull(animator, "animator");
            }

            public void onAnimationCancel(@NotNull Animator animator) {
               Intrinsics.checkParameterIsNotNull(animator, "animator");
            }

            public void onAnimationStart(@NotNull Animator animator) {
               Intrinsics.checkParameterIsNotNull(animator, "animator");
            }

            public void onAnimationEnd(@NotNull Animator animator) {
               Intrinsics.checkParameterIsNotNull(animator, "animator");
               // The flag is cleared before showText, so it stays false until the new slide-in
               // finishes.
               EventMessageView.this.isShowing = false;
               EventMessageView.this.showText(message);
            }
         })).start();
      } else {
         this.showText(message);
      }

   }

   private final void showText(String text) {
      // The text is parsed as HTML, so tags are rendered as styling and characters such as < or &
      // are read as markup.
      this.messageView.setText((CharSequence)Html.fromHtml(text));
      this.messageView.animate().y(this.shownY).alpha(1.0F).setDuration(this.animDuration).setListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
         public void onAnimationRepeat(@NotNull Animator animator) {
            Intrinsics.checkParameterIsNotNull(animator, "animator");
         }

         public void onAnimationCancel(@NotNull Animator animator) {
            Intrinsics.checkParameterIsNotNull(animator, "animator");
         }

         public void onAnimationStart(@NotNull Animator animator) {
            Intrinsics.checkParameterIsNotNull(animator, "animator");
            // Visibility is restored here because the timed hide leaves the view GONE (8).
            EventMessageView.this.messageView.setVisibility(0);
         }

         public void onAnimationEnd(@NotNull Animator animator) {
            Intrinsics.checkParameterIsNotNull(animator, "animator");
            // The hide is scheduled only after the slide-in ends, so the 3000 ms display time
            // starts once the bubble is in place.
            EventMessageView.this.isShowing = true;
            EventMessageView.this.handler.postDelayed(EventMessageView.this.hideRunnable, EventMessageView.this.displayDuration);
         }
      })).start();
   }

   // Substitutes 0 for the style arguments flagged in mask.
   public EventMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) {
      this(context, attrs, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
   }

   public EventMessageView(@NotNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0, 0, 12, (DefaultConstructorMarker)null);
   }

   public EventMessageView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0, 8, (DefaultConstructorMarker)null);
   }

   public EventMessageView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.messageView = new TextView(context);
      this.animDuration = 500L;
      this.displayDuration = 3000L;
      this.paddingVertical = 8;
      this.paddingHorizontal = 24;
      this.offset = 16;
      this.textSize = 14;
      this.handler = new Handler();
      // Slides the bubble back to hiddenY while fading it to transparent, then sets it GONE and
      // clears isShowing.
      this.hideRunnable = (Runnable)(new Runnable() {
         public final void run() {
            if(EventMessageView.this.isShowing) {
               EventMessageView.getMessageView(EventMessageView.this).animate().y(EventMessageView.this.hiddenY).alpha(0.0F).setDuration(EventMessageView.this.animDuration).setListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
                  public void onAnimationRepeat(@NotNull Animator animator) {
                     Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }

                  public void onAnimationCancel(@NotNull Animator animator) {
                     Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }

                  public void onAnimationStart(@NotNull Animator animator) {
                     Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }

                  public void onAnimationEnd(@NotNull Animator animator) {
                     Intrinsics.checkParameterIsNotNull(animator, "animator");
                     EventMessageView.getMessageView(EventMessageView.this).setVisibility(8);
                     EventMessageView.this.isShowing = false;
                  }
               })).start();
            }

         }
      });
      int textSizePx = Utils.dp2px(context, this.textSize);
      int offsetPx = Utils.dp2px(context, this.offset);
      int paddingVerticalPx = Utils.dp2px(context, this.paddingVertical);
      int paddingHorizontalPx = Utils.dp2px(context, this.paddingHorizontal);
      int maxWidthPx = Utils.dp2px(context, (int)400);
      // getY() is read before this view has been laid out, and both positions stay fixed
      // afterwards. hiddenY lies above that y by the converted text size, the offset and both
      // vertical paddings (14 + 16 + 2×8 before conversion). shownY lies one offset below it.
      this.hiddenY = this.getY() - (float)textSizePx - (float)offsetPx - (float)(paddingVerticalPx * 2);
      this.shownY = this.getY() + (float)offsetPx;
      // Wrap-content in both directions (-2), anchored at the top and centred horizontally by
      // gravity 49, TOP|CENTER_HORIZONTAL.
      LayoutParams layoutParams = new LayoutParams(-2, -2);
      layoutParams.gravity = 49;
      this.messageView.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
      // Gravity 17 centres the text inside the bubble, and long messages wrap at the maximum width
      // of 400 passed through dp2px.
      this.messageView.setGravity(17);
      this.messageView.setMaxWidth(maxWidthPx);
      // The bubble starts at hiddenY, so the first showText slides it down into view.
      this.messageView.setY(this.hiddenY);
      this.messageView.setPadding(paddingHorizontalPx, paddingVerticalPx, paddingHorizontalPx, paddingVerticalPx);
      this.messageView.setBackgroundResource(R.drawable.bg_game_message);
      this.messageView.setTextColor(-1);
      this.messageView.setTextSize(1, (float)this.textSize);
      this.addView((View)this.messageView);
   }
}
