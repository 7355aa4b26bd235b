/*
 * Shows a tap marker: a 20 dp frame holding one child view whose background is a drawable
 * resource, placed so its centre falls on a given point. show fades the child in and leaves it
 * shown. showWithListener fades it in, reports onStart, waits, fades it out, hides it and then
 * reports onEnd. fadeOutThen runs only the wait and the fade-out, and setEffectBackground moves
 * the frame and swaps the drawable without animating. Every method works on the same child, so
 * each call starts from the alpha and visibility that the last one left.
 */
package com.sybenex.mplayer.ui.custom;

import kotlin.jvm.internal.Intrinsics;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.Utils;

import org.jetbrains.annotations.NotNull;

/**
 * 클릭 효과를 보여주는 뷰
 */
public final class ClickEffectView extends FrameLayout {
  private static final String TAG;
  public static final ClickEffectView.Companion companion;

  static {
    String simpleName = ClickEffectView.class.getSimpleName();
    Intrinsics.checkExpressionValueIsNotNull(simpleName, "ClickEffectView::class.java.simpleName");
    TAG = simpleName;
    companion = new ClickEffectView.Companion();
  }

  /**
   * The child starts GONE, so nothing is drawn until a show method makes it VISIBLE.
   */
  public ClickEffectView(@NotNull Context context, int resId) {
    super(context, (AttributeSet)null);
    Intrinsics.checkParameterIsNotNull(context, "context");
    this.effectView = new View(context);
    int dp20 = Utils.dp2px(context, 20);
    // One LayoutParams object sizes both the frame and the child to a 20 dp square, which is why
    // the show methods subtract 10 dp from the point.
    ViewGroup.LayoutParams params = (LayoutParams)(new LayoutParams(dp20, dp20));
    this.setLayoutParams(params);
    this.effectView.setLayoutParams(params);
    this.effectView.setBackgroundResource(resId);
    this.effectView.setVisibility(View.GONE);
    this.addView(this.effectView);
  }

  private final View effectView;

  public static final View getEffectView(ClickEffectView view) {
    return view.effectView;
  }

  public final void show(double posX, double posY) {
    // Half the size is subtracted to centre the frame. If dp2px gives 20 for 10 dp, posX 100.7
    // becomes (int)80.7 = 80, because the int cast truncates before the float conversion.
    this.setX((float)(int)(posX - (double)Utils.dp2px(this.getContext(), 10)));
    this.setY((float)(int)(posY - (double)Utils.dp2px(this.getContext(), 10)));
    // Fades alpha to 1 over 50 ms and makes the child VISIBLE when the animation starts; nothing
    // here fades it out or hides it again.
    this.effectView.animate().alpha(1.0F).setDuration(50L).setListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
      public void onAnimationRepeat(@NotNull Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
      }

      public void onAnimationEnd(@NotNull Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
      }

      public void onAnimationCancel(@NotNull Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
      }

      public void onAnimationStart(@NotNull Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
        ClickEffectView.this.effectView.setVisibility(VISIBLE);
      }
    })).start();
  }

  public final void showWithListener(double posX, double posY, @NotNull ClickEffectView.ClickEffectListener listener) {
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    LogUtils.d(TAG, "Click Effect Show posX=" + (int)posX + ", posY=" + (int)posY);
    this.setX((float)(int)(posX - (double)Utils.dp2px(this.getContext(), 10)));
    this.setY((float)(int)(posY - (double)Utils.dp2px(this.getContext(), 10)));

    // The fade-in's end callback chains the rest of the sequence, so onStart, a 50 ms wait, the
    // 300 ms fade-out and onEnd follow in that order, about 400 ms in all.
    this.effectView.animate().alpha(1.0F).setDuration(50L).setListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
      public void onAnimationRepeat(@NotNull Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
      }

      public void onAnimationEnd(@NotNull Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
        (new Handler()).postDelayed((Runnable)(new Runnable() {
          public final void run() {
                ClickEffectView.getEffectView(ClickEffectView.this).animate().alpha(0.0F).setDuration(300L).setListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
                  public void onAnimationRepeat(@NotNull Animator animator) {
                    Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }
    
                  public void onAnimationEnd(@NotNull Animator animator) {
                    Intrinsics.checkParameterIsNotNull(animator, "animator");
                    // The child goes GONE only once alpha has reached 0, and onEnd is called after
                    // that, so the listener sees the view already hidden.
                    ClickEffectView.getEffectView(ClickEffectView.this).setVisibility(GONE);
                    listener.onEnd();
                  }
    
                  public void onAnimationCancel(@NotNull Animator animator) {
                    Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }
    
                  public void onAnimationStart(@NotNull Animator animator) {
                    Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }
                })).start();
            }
        }), 50L);
      }

      public void onAnimationCancel(@NotNull Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
      }

      public void onAnimationStart(@NotNull Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
        ClickEffectView.getEffectView(ClickEffectView.this).setVisibility(VISIBLE);
        // onStart fires when the fade-in actually begins, after the child is VISIBLE, not at the
        // moment showWithListener is called.
        listener.onStart();
      }
    })).start();
  }

  /**
   * Uses the same 10 dp centring as the show methods; visibility and alpha stay as they were.
   */
  public final void setEffectBackground(int resId, double posX, double posY) {
    this.setX((float)(int)(posX - (double)Utils.dp2px(this.getContext(), 10)));
    this.setY((float)(int)(posY - (double)Utils.dp2px(this.getContext(), 10)));
    this.effectView.setBackgroundResource(resId);
  }

  /**
   * After 50 ms, fades the child from its current alpha to 0 over 300 ms, sets it GONE and calls
   * onEnd. onStart is never called here, and the calling thread needs a Looper for new Handler().
   */
  public final void fadeOutThen(@NotNull ClickEffectView.ClickEffectListener listener) {
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    (new Handler()).postDelayed((Runnable)(new Runnable() {
          public final void run() {
                ClickEffectView.getEffectView(ClickEffectView.this).animate().alpha(0.0F).setDuration(300L).setListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
                  public void onAnimationRepeat(@NotNull Animator animator) {
                    Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }
    
                  public void onAnimationEnd(@NotNull Animator animator) {
                    Intrinsics.checkParameterIsNotNull(animator, "animator");
                    ClickEffectView.getEffectView(ClickEffectView.this).setVisibility(GONE);
                    listener.onEnd();
                  }
    
                  public void onAnimationCancel(@NotNull Animator animator) {
                    Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }
    
                  public void onAnimationStart(@NotNull Animator animator) {
                    Intrinsics.checkParameterIsNotNull(animator, "animator");
                  }
                })).start();
            }
        }), 50L);
  }

  /**
   * Only showWithListener calls onStart; both it and fadeOutThen call onEnd.
   */
  public interface ClickEffectListener {
    void onStart();

    void onEnd();
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
