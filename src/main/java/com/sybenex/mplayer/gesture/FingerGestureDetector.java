/*
 * Turns the raw MotionEvent stream into calls on GestureHandler's listener. A gesture starts at
 * ACTION_DOWN and can grow with more fingers while fingers is above zero; each start resets moved
 * and pinching and records the touch in the GestureDetector. Moves are classified only while the
 * pointer count still equals fingers. The first finger to lift ends the gesture through onRelease,
 * after which fingers is 0 and events are ignored until the next ACTION_DOWN.
 */
package com.sybenex.mplayer.gesture;

import android.view.MotionEvent;

/**
 * Follows one gesture from the first finger down to the first finger up, and reports it from the
 * codes of GestureDetector: 1xx one finger, 2xx/4xx/5xx two, 3xx three.
 */
public class FingerGestureDetector {

    /**
     * The listener that the streaming screen's gesture handlers implement.
     */
    public interface GestureListener extends GestureHandler.GestureListener {
    }

    private final GestureDetector detector = new GestureDetector();
    GestureHandler.GestureListener listener;
    boolean cameraAutoRotate = true;
    // fingers down when the gesture started or grew; 0 once a finger has lifted
    private int fingers;
    private boolean moved;
    private boolean pinching;

    public boolean onTouchEvent(MotionEvent e) {
        // With no listener the touch is not consumed and goes on to other handlers; otherwise
        // every event is consumed, so the rest of the stream keeps arriving.
        if (listener == null) return false;
        int action = e.getActionMasked();
        // With two fingers, ACTION_DOWN sets fingers to 1, then ACTION_POINTER_DOWN sets it to 2
        // and records the downs again, so from there the gesture is judged as a two-finger one.
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_POINTER_DOWN && fingers > 0)) {
            fingers = e.getPointerCount();
            moved = false;
            pinching = false;
            detector.recordDown(e);
        } else if (action == MotionEvent.ACTION_MOVE && e.getPointerCount() == fingers) {
            onMove(detector.detect(e, true, false));
        } else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) && e.getPointerCount() == fingers) {
            onRelease(e);
            fingers = 0;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            fingers = 0;
        }
        return true;
    }

    private void onMove(GestureDetector.GestureResult result) {
        double x = result.getCenterX();
        double y = result.getCenterY();
        switch (result.getGestureType()) {
            case 101:
                moved = true;
                listener.onOneFingerMove(result.getX1(), result.getY1());
                break;
            case 201:
                moved = true;
                if (cameraAutoRotate) listener.onTwoFingerDrag(x, y);
                else listener.onIdleDrag(x, y);
                break;
            case 401:
            case 402:
                moved = true;
                pinching = true;
                listener.onPinchProgress(result.getGestureType() == 401);
                break;
            case 301:
                moved = true;
                listener.onWheelScroll(x, y);
                break;
            default:
                // Any code not handled above reports onGestureIdle.
                listener.onGestureIdle();
        }
    }

    private void onRelease(MotionEvent e) {
        // A pinch ends with onPinchEnd alone, with no release or click reported.
        if (fingers == 2 && pinching) {
            // a non-move event ends the pinch in the detector (403)
            detector.detect(e, false, false);
            listener.onPinchEnd();
            return;
        }
        GestureDetector.GestureResult result = detector.detect(e, moved, true);
        double x = result.getCenterX();
        double y = result.getCenterY();
        // Four or more fingers match no case and report nothing on release.
        switch (fingers) {
            case 1:
                // Code 101 at release means the finger moved; any other code is a tap and reports
                // onLeftClick at the first finger's point.
                if (result.getGestureType() == 101) listener.onOneFingerRelease(result.getX1(), result.getY1());
                else listener.onLeftClick(result.getX1(), result.getY1());
                break;
            case 2:
                if (result.getGestureType() == 502) listener.onRightClick(x, y);
                else listener.onTwoFingerRelease(x, y);
                break;
            case 3:
                // With three fingers, a release after any move ends a scroll; otherwise it counts
                // as a wheel click.
                if (moved) listener.onWheelRelease(x, y);
                else listener.onWheelClick(x, y);
                break;
        }
    }
}
