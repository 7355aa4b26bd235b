/*
 * An image button that hides itself when constructed. The first time it is attached or resized, it
 * sets itself to 50 dp square with the arc background. The initialized flag limits that setup to
 * one run.
 */
package com.sybenex.mplayer.ui.custom.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;

public class ArcButton extends AppCompatImageView {
  private Context context;
  private View newView;
  private View secondaryView;
  private boolean onNew;
  private boolean hideSecondary;
  private boolean initialized;
  private boolean pendingLayout = false;
  private ArcStatusListener arcStatusListener;

  public ArcButton(Context context) {
    super(context);
    this.initWithContext(context);
  }

  public ArcButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initWithContext(context);
  }

  public ArcButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.initWithContext(context);
  }

  /**
   * Requires getLayoutParams() to be non-null, which the view gets from its parent. Both sides are
   * 50 dp, converted to pixels by Utils.dp2px.
   */
  private void setupLayout() {
    this.initialized = true;
    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
    layoutParams.width = Utils.dp2px(this.context, 50);
    layoutParams.height = Utils.dp2px(this.context, 50);
    this.setLayoutParams(layoutParams);
    this.setBackgroundResource(R.drawable.fab_arc_bg);
  }

  /**
   * Called by every constructor, so each new instance starts hidden.
   */
  private void initWithContext(Context context) {
    this.context = context;
    this.hideViews();
  }

  /**
   * 4 is View.INVISIBLE, which keeps the button's layout space. During construction the flags are
   * false and the extra views are null, so only the button itself is hidden then.
   */
  private void hideViews() {
    this.setVisibility(4);
    if(this.hideSecondary && this.secondaryView != null) {
      this.secondaryView.setVisibility(4);
    }

    if(this.onNew && this.newView != null) {
      this.newView.setVisibility(4);
    }

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if(!this.initialized) {
      this.setupLayout();
    }

  }

  /**
   * A second entry point to setup. Because of the flag, whichever of attach or resize comes first
   * does the work, and the other skips it.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if(!this.initialized) {
      this.setupLayout();
    }

  }

  /**
   * newView is hidden by hideViews only when onNew is also true.
   */
  public void setNewView(View newView) {
    this.newView = newView;
  }

  public void setOnNew(boolean onNew) {
    this.onNew = onNew;
  }

  public void setArcStatusListener(ArcStatusListener arcStatusListener) {
    this.arcStatusListener = arcStatusListener;
  }

  public interface ArcStatusListener {
  }
}
