/*
 * Extends the WebRTC SurfaceViewRenderer with pinch zoom and finger drag. TouchHandler receives
 * every touch, feeds the ScaleGestureDetector when zoom is enabled, forwards to an optional
 * delegate, tracks single- versus two-finger state and moves the view. ScaleListener turns pinch
 * factors into a clamped scale and resizes the layout params to content size times scale. Both
 * paths share the scale, focus, content-size and bound fields, and they end in clampToBounds,
 * which keeps the view's edges covering the bounds rectangle.
 */
package com.sybenex.yetisdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.webrtc.Logging;
import org.webrtc.SurfaceViewRenderer;

public class ZoomableRenderer extends SurfaceViewRenderer {
    private static final String TAG = "ab";

    private ScaleGestureDetector scaleDetector;
    /**
     * Current zoom factor, kept between minScale and maxScale (1 to 3) and snapped to exactly 1
     * below 1.05.
     */
    private float scale = 1.f;
    /**
     * Unscaled content size, zero until setSize or the first onLayout fills it.
     */
    private float contentWidth, contentHeight;
    private boolean moving;
    /**
     * Starts false and becomes true on a one-pointer ACTION_UP or any three-pointer event; it is
     * false while two pointers are down. In ACTION_MOVE it selects dragging over focus
     * positioning, so moves made before the first lift use the focus branch.
     */
    private boolean singleTouch;
    /**
     * Content-space point held at the viewport centre while zoomed. A value of -1 means unset,
     * which lets the next two-finger touch recompute it.
     */
    private float focusX = -1, focusY = -1;
    private Context context;
    private ScaleChangeListener scaleChangeListener;
    private float minScale = 1.f;
    private float maxScale = 3.0f;
    /**
     * Off by default, so the detector is not fed and single-finger drag is skipped until
     * setScaleEnabled(true).
     */
    private boolean zoomEnabled = false;
    private boolean scaleSuspended;
    private TouchHandler touchHandler;

    public ZoomableRenderer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ZoomableRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Creating the default handler here means a later setSize always finds one to reset.
     */
    private void init() {
        touchHandler = new TouchHandler();
        setOnTouchListener(touchHandler);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            onLayoutChanged();
        });
    }

    private static void onLayoutChanged() {

    }

    /**
     * Converts dp to pixels, truncating the result; at density 2.0, 5 dp gives 10 px, the drag
     * threshold used in ACTION_MOVE.
     */
    public int dpToPx(int size_dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                size_dp,
                r.getDisplayMetrics()
        );
    }

    public void setScaleEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    /**
     * Sets the content size and a bounds rectangle of (0, 0, width, height), then sizes the view
     * to content times the current scale and centres it. For example, 1280×720 content at scale
     * 1.5 gives params of 1920×1080. Parents other than FrameLayout, LinearLayout and
     * RelativeLayout keep their existing params.
     */
    public void setSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;

        boundLeft = 0;
        boundRight = width;
        boundTop = 0;
        boundBottom = height;

        if(touchHandler != null) {
            touchHandler.resetDrag();
        }
        layout(0, 0, width, height);
        if (getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * scale), (int) (height * scale));
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
        } else if (getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * scale), (int) (height * scale));
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
        } else if (getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * scale), (int) (height * scale));
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            setLayoutParams(params);
        }
        clampToBounds(this);
    }

    /**
     * Rectangle the view's edges must cover, set by setSize or by the first onLayout in parent
     * coordinates.
     */
    int boundLeft, boundRight, boundTop, boundBottom;

    /**
     * Runs four independent edge checks, each snapping one edge with a zero-duration animation.
     * For example, with width 1920, bounds 0..1280 and x = -700, the right edge sits at 1220,
     * short of 1280, so x becomes 1280 - 1920 = -640.
     */
    private void clampToBounds(View self) {
        if (self.getX() > boundLeft) {
            self.animate()
                    .x(boundLeft)
                    .y(self.getY())
                    .setDuration(0)
                    .start();
        }
        if (self.getWidth() + self.getX() < boundRight) {
            self.animate()
                    .x(boundRight - self.getWidth())
                    .y(self.getY())
                    .setDuration(0)
                    .start();
        }
        if (self.getY() > boundTop) {
            self.animate()
                    .x(self.getX())
                    .y(boundTop)
                    .setDuration(0)
                    .start();
        }
        if (self.getHeight() + self.getY() < boundBottom) {
            self.animate()
                    .x(self.getX())
                    .y(boundBottom - self.getHeight())
                    .setDuration(0)
                    .start();
        }
    }

    public float getScale() {
        return this.scale;
    }

    public float getViewHeight() {
        return super.getHeight();
    }

    public int getViewWidth() {
        return super.getWidth();
    }

    @Override
    public float getX() {
        return super.getX();
    }

    @Override
    public float getY() {
        return super.getY();
    }

    /**
     * Reports the setScaleEnabled flag, not whether the scale differs from 1.
     */
    public boolean isZoomed() {
        return zoomEnabled;
    }

    /**
     * Leaves the layout params at their last scaled size and the focus untouched.
     */
    public void reset() {
        setX(0);
        setY(0);
        setScaleX(1.f);
        setScaleY(1.f);
        scale = 1.f;
    }

    /**
     * Adopts the laid-out size and position only while both content dimensions are zero, so later
     * layouts do not overwrite values from setSize.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentWidth == 0 && contentHeight == 0) {
            contentWidth = getWidth();
            contentHeight = getHeight();

            boundLeft = left;
            boundRight = right;
            boundTop = top;
            boundBottom = bottom;
        }
    }

    public void setScaleChanged(ScaleChangeListener scaleChangeListener) {
        this.scaleChangeListener = scaleChangeListener;
    }

    public void setScaleSuspend(boolean suspend) {
        this.scaleSuspended = suspend;
    }

    /**
     * The new handler starts with fresh drag offsets and lastAction. Its delegate sees each event
     * before the pointer logic, and the delegate's return value is ignored.
     */
    public void setTouchListener(OnTouchListener listener)
    {
        touchHandler = new TouchHandler(listener);
        setOnTouchListener(touchHandler);
    }

    private class TouchHandler implements OnTouchListener
    {
        /**
         * Previous handled action. It limits logging to transitions and triggers the drag-start
         * capture on the first ACTION_MOVE; actions that reach the default case do not update it.
         */
        int lastAction;

        /**
         * View position minus the finger's raw position at ACTION_DOWN, so the view keeps its
         * offset from the finger while dragged.
         */
        float dragOffsetX, dragOffsetY;
        /**
         * Drag start used for the 5 dp threshold; ACTION_UP sets it to -1 to mark it for
         * recapture.
         */
        float downRawX, downRawY;
        OnTouchListener delegate;

        TouchHandler()
        {

        }
        TouchHandler(OnTouchListener delegate)
        {
            this.delegate = delegate;
        }

        public void resetDrag()
        {
            dragOffsetX = 0;
            dragOffsetY = 0;
            downRawX = 0;
            downRawY = 0;
        }

        /**
         * The detector and delegate see each event before the pointer-count switch, because three
         * pointers return early. getAction() is unmasked, so pointer events for index 1 or above
         * fall to the default case. Every path returns true.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (zoomEnabled)
                scaleDetector.onTouchEvent(event);

            if(delegate != null) {
                // 델리게이트 있으면 먼저 실행 (멀티터치시 아래에서 중단되면서 전달안됨)
                delegate.onTouch(v, event);
            }

            switch (event.getPointerCount()) {
                case 1:
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!singleTouch) {
                            Logging.d(TAG, "Single Touch Changed");
                        }
                        singleTouch = true;
                    }
                    break;
                case 2:
                    if (singleTouch) {
                        Logging.d(TAG, "Multi Touch Changed");
                    }
                    singleTouch = false;
                    if (focusX < 0 || focusY < 0) {
                        int pointerId1 = event.getPointerId(0);
                        int pointerId2 = event.getPointerId(1);
                        int pointerIndex1 = event.findPointerIndex(pointerId1);
                        int pointerIndex2 = event.findPointerIndex(pointerId2);
                        // Two-finger midpoint in content space; pointers at x 400 and 800 with
                        // scale 2 give 600 / 2 = 300.
                        focusX = ((int) event.getX(pointerIndex2) + event.getX(pointerIndex1)) / 2 / scale;
                        focusY = ((int) event.getY(pointerIndex2) + event.getY(pointerIndex1)) / 2 / scale;
                        Logging.d(TAG, String.format("Multi Center Point [%04d][%04d]", (int) focusX, (int) focusY));
                    }
                    break;
                case 3:
                    singleTouch = true;
                    return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (lastAction != event.getAction()) {
                        Logging.d(TAG, "MotionEvent.ACTION_UP");
                    }
                    // At scale 1 the focus is cleared. Otherwise the focus becomes the content
                    // point now at the viewport centre: width 1280, x -640 and scale 2 give (640 +
                    // 640) / 2 = 640.
                    if (scale < 1.05f) {
                        focusX = -1;
                        focusY = -1;
                    } else {
                        focusX = (contentWidth / 2 - getX()) / scale;
                        focusY = (contentHeight / 2 - getY()) / scale;
                    }
                    moving = false;
                    downRawX = -1;
                    downRawY = -1;
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (lastAction != event.getAction()) {
                        Logging.d(TAG, "MotionEvent.ACTION_DOWN");
                    }
                    dragOffsetX = getX() - event.getRawX();
                    dragOffsetY = getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (lastAction != event.getAction()) {
                        Logging.d(TAG, "MotionEvent.ACTION_MOVE");
                        if (downRawX < 0) {
                            downRawX = event.getRawX();
                        }
                        if (downRawY < 0) {
                            downRawY = event.getRawY();
                        }
                    }

                    if (singleTouch && zoomEnabled) {
                        double movingLength = Math.sqrt(Math.pow(downRawX - event.getRawX(), 2) + Math.pow(downRawY - event.getRawY(), 2));
                        // The threshold only sets moving and logs; the view follows the finger
                        // regardless.
                        if (movingLength > dpToPx(5) && !moving) {
                            moving = true;
                            Logging.d(TAG, "Moving length : " + (int) movingLength);
                        }
                        animate()
                                .x(event.getRawX() + dragOffsetX)
                                .y(event.getRawY() + dragOffsetY)
                                .setDuration(0)
                                .start();
                    } else {
                        // Puts the focus point at the centre: focusX 640, scale 2 and width 1280
                        // give x = -1280 + 640 = -640, matching the ACTION_UP example.
                        setX(-focusX * scale + contentWidth / 2);
                        setY(-focusY * scale + contentHeight / 2);
                    }
                    clampToBounds(ZoomableRenderer.this);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (lastAction != event.getAction()) {
                        Logging.d(TAG, "MotionEvent.ACTION_POINTER_DOWN");
                    }
                    break;
                default:
                    return true;
            }
            lastAction = event.getAction();
            return true;
        }
    }

    /**
     * Multiplies the pinch factor into scale, then clamps and snaps it; 2.8 × 1.2 = 3.36 clamps to
     * 3.0, and 1.03 snaps to 1. The listener is notified before the view is resized.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (scaleSuspended) {
                return true;
            }

            scale *= detector.getScaleFactor();
            scale = Math.max(minScale, Math.min(scale, maxScale));
            
            if (scale < 1.05f) {
                scale = 1.f;
            }
            if (scaleChangeListener != null) {
                scaleChangeListener.onScale2(scale);
            }
            // Zooms by enlarging the centred layout params rather than through setScaleX/Y; under
            // any other parent type the view keeps its size.
            if (getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (contentWidth * scale), (int) (contentHeight * scale));
                params.gravity = Gravity.CENTER;
                setLayoutParams(params);
            } else if (getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (contentWidth * scale), (int) (contentHeight * scale));
                params.gravity = Gravity.CENTER;
                setLayoutParams(params);
            } else if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (contentWidth * scale), (int) (contentHeight * scale));
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                setLayoutParams(params);
            }
            clampToBounds(ZoomableRenderer.this);
            return true;
        }
    }

    public interface ScaleChangeListener {
        void onScale2(float scale);
    }
}
