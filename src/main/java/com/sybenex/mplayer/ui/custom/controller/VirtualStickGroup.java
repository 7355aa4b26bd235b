/*
 * Wraps a VirtualStick in a movable frame together with guide, direction and delete image views,
 * all inflated from one layout. The inner stick reports to stickListener. That listener turns,
 * fades or hides the direction arrow when direction is enabled, then forwards the event to the
 * outer listener given through setListener. Edit mode shows the guide and delete views and passes
 * touches to the movable-frame handling; outside edit mode this view consumes every touch itself.
 * Tapping the delete view runs deleteClickListener if one was set.
 */
package com.sybenex.mplayer.ui.custom.controller;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.ui.custom.MovableFrameLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VirtualStickGroup extends MovableFrameLayout implements EditableControl {
  private VirtualStick.VirtualStickListener listener;
  private Function0<Unit> deleteClickListener;
  private int dbId;
  @Nullable
  private String userTag;
  private boolean editMode;
  private ImageView guideView;
  private ImageView directionView;
  private ImageView deleteView;
  private VirtualStick virtualStick;
  private boolean enableDirection;
  /**
   * Registered on the inner stick at the end of the constructor, so it sees every stick event
   * before the outer listener does.
   */
  private VirtualStick.VirtualStickListener stickListener = new VirtualStick.VirtualStickListener() {
    @Override
    public void onStickReleased() {
      if(VirtualStickGroup.this.getEnableDirection()) {
        // 8 is View.GONE, so the arrow disappears on release and takes no layout space.
        VirtualStickGroup.access$getDirectionView$p(VirtualStickGroup.this).setVisibility(8);
      }

      VirtualStick.VirtualStickListener outerListener = VirtualStickGroup.access$getListener$p(VirtualStickGroup.this);
      if(outerListener != null) {
        outerListener.onStickReleased();
      }

    }

    @Override
    public void onStickMoved(float x, float y, float angle, float distant, int deadZoneColor) {
      if(VirtualStickGroup.this.getEnableDirection()) {
        // 0 is View.VISIBLE. The arrow appears only while the stick is moved with direction
        // enabled.
        VirtualStickGroup.access$getDirectionView$p(VirtualStickGroup.this).setVisibility(0);
        // The angle is offset by 90 degrees before it becomes the view rotation: an angle of 90
        // gives rotation 0, and 180 gives 90.
        VirtualStickGroup.access$getDirectionView$p(VirtualStickGroup.this).setRotation(angle - 90.0F);
        // The arrow's alpha follows distant, so within the 0 to 1 alpha range a shorter pull draws
        // a fainter arrow.
        VirtualStickGroup.access$getDirectionView$p(VirtualStickGroup.this).setAlpha(distant);
      }

      // The outer listener stays null until setListener is called; until then moves only update
      // the arrow and are not forwarded.
      VirtualStick.VirtualStickListener outerListener = VirtualStickGroup.access$getListener$p(VirtualStickGroup.this);
      if(outerListener != null) {
        outerListener.onStickMoved(x, y, angle, distant, deadZoneColor);
      }

    }
  };
  /**
   * Assigned in both constructors, and Utils.getViewInstance uses it to inflate the child layout.
   */
  @NotNull
  private Context context;

  @NotNull
  public final Context getContext$yeti_liveRelease() {
    return this.context;
  }

  public final void setContext$yeti_liveRelease(@NotNull Context context) {
    this.context = context;
  }

  @Override
  public int getDbId() {
    return this.dbId;
  }

  public void setDbId(int value) {
    this.dbId = value;
  }

  /**
   * Position comes from the view's X and Y, which include any translation, and moveTo sets these
   * same values.
   */
  @Override
  public float getPosX() {
    return this.getX();
  }

  @Override
  public float getPosY() {
    return this.getY();
  }

  @Override
  public void moveTo(float x, float y) {
    this.setX(x);
    this.setY(y);
  }

  @Nullable
  public String getUserTag() {
    return this.userTag;
  }

  public void setUserTag(@Nullable String value) {
    this.userTag = value;
  }

  /**
   * Entering edit mode hides the direction arrow. Leaving it does not change the arrow, which
   * stays hidden until the stick next moves with direction enabled. The stick is made visible in
   * both modes.
   */
  @Override
  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
    this.virtualStick.setEditMode(editMode);
    if(this.editMode) {
      this.guideView.setVisibility(0);
      this.directionView.setVisibility(8);
      this.deleteView.setVisibility(0);
    } else {
      this.guideView.setVisibility(8);
      this.deleteView.setVisibility(8);
    }

    this.virtualStick.setVisibility(0);
  }

  public void setDeleteClickListener(@NotNull Function0<Unit> deleteClickListener) {
    this.deleteClickListener = deleteClickListener;
  }

  public final boolean getEnableDirection() {
    return this.enableDirection;
  }

  /**
   * Read on each stick event only. Clearing the flag while the arrow is showing leaves it in its
   * last state until the mode or stick events change it again.
   */
  public final void setEnableDirection(boolean enableDirection) {
    this.enableDirection = enableDirection;
  }

  @NotNull
  public final VirtualStick getVirtualStick() {
    return this.virtualStick;
  }

  public final void setButtonResource(int resource) {
    this.virtualStick.setButtonDrawable(resource);
  }

  public final void setListener(@NotNull VirtualStick.VirtualStickListener listener) {
    this.listener = listener;
  }

  /**
   * Outside edit mode, returning true consumes the event here, so the frame is not dragged and the
   * touch is not offered to views behind it.
   */
  @Override
  public boolean onTouchEvent(@NotNull MotionEvent event) {
    return this.editMode?super.onTouchEvent(event):true;
  }

  /**
   * Delegates to the two-argument constructor, which inflates the layout and wires the listeners.
   */
  public VirtualStickGroup(@NotNull Context context) {
    this(context, null);
    this.context = context;
  }

  public VirtualStickGroup(@NotNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // The layout must be added before the findViewById calls below, or they would find no
    // children. The casts expect those ids to be ImageViews and a VirtualStick.
    this.addView(Utils.getViewInstance(this.context, R.layout.layout_controller_virtualstick));
    View view = this.findViewById(R.id.virtualstick_guide);
    this.guideView = (ImageView)view;
    view = this.findViewById(R.id.virtualstick_direction);
    this.directionView = (ImageView)view;
    view = this.findViewById(R.id.virtualstick_delete);
    this.deleteView = (ImageView)view;
    view = this.findViewById(R.id.virtualstick);
    this.virtualStick = (VirtualStick)view;
    // The click does nothing while no delete listener has been set.
    this.deleteView.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View it) {
        Function0 deleteListener = VirtualStickGroup.access$getDeleteClickListener$p(VirtualStickGroup.this);
        if(deleteListener != null) {
          deleteListener.invoke();
        }

      }
    });
    // Runs last, after virtualStick has been looked up. If it ran earlier, the call would hit a
    // null field.
    this.virtualStick.setListener(this.stickListener);
  }

  /**
   * Static accessors that let the anonymous inner classes above read private fields.
   */
  public static final ImageView access$getDirectionView$p(VirtualStickGroup $this) {
    return $this.directionView;
  }

  public static final VirtualStick.VirtualStickListener access$getListener$p(VirtualStickGroup $this) {
    return $this.listener;
  }

  public static final Function0 access$getDeleteClickListener$p(VirtualStickGroup $this) {
    return $this.deleteClickListener;
  }
}
