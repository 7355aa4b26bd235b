/*
 * Adapts a view's touches to FingerGestureDetector. onTouch forwards each event and returns
 * whether it was consumed, and the listener and camera-rotation setters write straight into the
 * detector's fields.
 */
package com.sybenex.mplayer.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the touches on the video and hands them to a FingerGestureDetector, which reports the
 * gestures to the listener set here.
 */
public class GestureHandler {

    /**
     * The gestures of one to three fingers; coordinates are in the touched view, the centre of
     * the fingers for two and three.
     */
    public interface GestureListener {
        /**
         * Called for a move whose detected code is none of the handled ones.
         */
        void onGestureIdle();

        void onOneFingerMove(double x, double y);

        void onOneFingerRelease(double x, double y);

        void onLeftClick(double x, double y);

        /**
         * isUp is true for detector code 401 and false for 402.
         */
        void onPinchProgress(boolean isUp);

        void onPinchEnd();

        void onIdleDrag(double x, double y);

        void onTwoFingerDrag(double x, double y);

        void onTwoFingerRelease(double x, double y);

        void onRightClick(double x, double y);

        void onWheelScroll(double x, double y);

        void onWheelRelease(double x, double y);

        void onWheelClick(double x, double y);
    }

    private final FingerGestureDetector detector = new FingerGestureDetector();

    // Kept for the caller, which turns it off; no gesture here changes with it.
    private boolean useAutoRotate;

    public void setUseAutoRotate(boolean useAutoRotate) {
        this.useAutoRotate = useAutoRotate;
    }

    /**
     * With it on, a two-finger drag turns the camera (onTwoFingerDrag); with it off, the drag is
     * reported as onIdleDrag.
     */
    public void setCameraAutoRotate(boolean cameraAutoRotate) {
        detector.cameraAutoRotate = cameraAutoRotate;
    }

    public void setGestureListener(GestureListener listener) {
        // A null listener makes onTouch return false, so touches are not consumed.
        detector.listener = listener;
    }

    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
