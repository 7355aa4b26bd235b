/*
 * Turns Android touch events into numeric gesture codes plus position data. A caller records
 * pointer start positions with recordDown, then passes each event to detect. detect updates
 * per-pointer deltas, asks classify for a code and fills a GestureResult with the pointer average
 * and one or two pointer coordinates. Start positions, last positions, the down time and the
 * pinch/swipe mode persist across calls, so results depend on the order of recordDown, detect and
 * recordUp calls. The coordinate arrays hold five pointers.
 */
package com.sybenex.mplayer.gesture;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.sybenex.mplayer.environment.Environment2;

public class GestureDetector {
    private static final String TAG = "b";

    /**
     * Uptime of the latest recordDown; the timeout check and the 500 ms pinch window measure from
     * it.
     */
    private long downTime;
    private long previousDownTime;
    private long lastTapTime;
    private long eventTime;
    private long pressDuration;

    /**
     * Indexed by pointer index with five slots, so a sixth pointer makes detect throw inside its
     * catch and return a partly filled result.
     */
    private double[] startX = new double[5];
    private double[] startY = new double[5];
    private double[] currentX = new double[5];
    private double[] currentY = new double[5];
    private double[] lastX = new double[5];
    private double[] lastY = new double[5];
    private double[] historyX = new double[5];
    private double[] historyY = new double[5];
    private double[] deltaX = new double[5];
    private double[] deltaY = new double[5];

    /**
     * Milliseconds after down during which classify reports a tap-like code (103, 203, 303)
     * instead of a movement code.
     */
    private long longPressTimeout;
    /**
     * A three-pointer move counts as vertical only when each pointer's vertical delta exceeds this
     * multiple of its horizontal delta.
     */
    private int directionRatio = 3;

    private long pinchWindow;

    /**
     * Carries across detect calls: once a two-pointer move is read as PINCH, later moves inside
     * the neutral band return 0 instead of 201 until a two-pointer non-move event resets it.
     */
    private GestureMode mode = GestureMode.NONE;

    /**
     * Defaults: direction ratio 3, pinch window 500 and tap timeout 100 ms.
     */
    public GestureDetector() {
        this(3, 500, 100);
    }

    public GestureDetector(int dirRatio, int pinchWin, int longPressMs) {
        this.directionRatio = dirRatio;
        this.longPressTimeout = longPressMs;
        this.pinchWindow = pinchWin;
    }

    /**
     * Euclidean distance between two pointers as stored by recordDown; for example (0,0) and
     * (60,80) give 100.
     */
    private double startDistance(int first, int second) {
        double dx = startX[first] - startX[second];
        double dy = startY[first] - startY[second];
        return Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));
    }

    private double currentDistance(int first, int second) {
        double dx = currentX[first] - currentX[second];
        double dy = currentY[first] - currentY[second];
        return Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));
    }

    /**
     * With isMove, deltas are relative to the previous detect call; otherwise they are relative to
     * the recordDown positions. isUp only affects the two-pointer code. Any exception is swallowed
     * and the result keeps whatever fields were set, with gesture type 0 if classification was not
     * reached.
     */
    public GestureResult detect(MotionEvent e, boolean isMove, boolean isUp) {
        GestureResult result = new GestureResult();

        try {
            eventTime = SystemClock.uptimeMillis();
            int pCount = e.getPointerCount();

            // Append the deltas for the current pointer position
            for (int i = 0; i < pCount; i++) {
                currentX[i] = e.getX(i);
                currentY[i] = e.getY(i);
                if (isMove) {
                    deltaX[i] = currentX[i] - lastX[i];
                    deltaY[i] = currentY[i] - lastY[i];
                } else {
                    deltaX[i] = currentX[i] - startX[i];
                    deltaY[i] = currentY[i] - startY[i];
                }

                // Save the last position for computing the delta next time
                lastX[i] = e.getX(i);
                lastY[i] = e.getY(i);
            }

            // Invoke the master classifier
            int gestureFlag = classify(e.getPointerCount(), isMove, isUp);
            // classify reads eventTime and the deltas, so it must run after the loop above.
            result.setGestureType(gestureFlag);

            // Compute gesture center and coordinates
            float centerX = 0, centerY = 0;
            for (int i = 0; i < e.getPointerCount(); i++) {
                centerX += e.getX(i);
                centerY += e.getY(i);
            }

            // Average of all pointers; for example (100,200) and (300,400) give a center of
            // (200,300).
            centerX = centerX / e.getPointerCount();
            centerY = centerY / e.getPointerCount();

            result.setCenterX(centerX);
            result.setCenterY(centerY);

            switch (e.getPointerCount()) {
                case 1:
                    result.setX1(e.getX(0));
                    result.setY1(e.getY(0));
                    break;
                case 2:
                    result.setX1(e.getX(0));
                    result.setY1(e.getY(0));
                    // The second pointer's reported position is shifted by amounts scaled to the
                    // screen size, so x2 and y2 are not raw touch coordinates. With three or more
                    // pointers, x1 through y2 stay 0.
                    float xOffset = Environment2.getScreenWidth() * 0.06822917F + 20.0F;
                    float yOffset = Environment2.getScreenHeight() * 0.54703707F + 20.0F;
                    result.setX2(e.getX(1) + xOffset);
                    result.setY2(e.getY(1) + yOffset);
                    break;
            }
        } catch (Exception e2) {
        }
        // Return the result
        return result;
    }

    /**
     * Must precede detect for a gesture, since non-move deltas, start distances and timeouts are
     * measured from what it stores. Pointers past the fifth are skipped.
     */
    public void recordDown(MotionEvent e) {
        int pointerCount = e.getPointerCount();
        for (int index = 0; index < pointerCount; ++index) {
            try {
                startX[index] = e.getX(index);
                startY[index] = e.getY(index);
            } catch (ArrayIndexOutOfBoundsException e1) {
                continue;
            }
        }
        downTime = SystemClock.uptimeMillis();
    }

    /**
     * Stores how long the press lasted, from the last recordDown to now.
     */
    public void recordUp(MotionEvent e) {
        e.getPointerCount();
        pressDuration = SystemClock.uptimeMillis() - downTime;
    }

    /**
     * Keeps this press's down time and the current uptime before the next recordDown overwrites
     * downTime.
     */
    public void saveState() {
        lastTapTime = SystemClock.uptimeMillis();
        previousDownTime = downTime;
    }

    /**
     * Uses eventTime from the latest detect call, so it reflects when that event was handled, not
     * the current time.
     */
    public boolean isWithinTimeout() {
        return eventTime - downTime < longPressTimeout;
    }

    /**
     * Treats the event as neither a move nor an up, so deltas are measured from the recordDown
     * positions.
     */
    public GestureResult detectSimple(MotionEvent e) {
        return detect(e, false, false);
    }

    // Returns a gesture code: 1xx for one pointer, 2xx, 4xx and 5xx for two, 3xx for three, 0 if none
    private int classify(int pointerCount, boolean isMove, boolean isUp) {
        // The checks run in order, so the timeout test wins over movement: with the default 100 ms
        // timeout, a one-pointer move 50 ms after down returns 103, not 101.
        switch (pointerCount) {
            case 1:
                if (isWithinTimeout()) {
                    return 103;
                }
                if (isMove) return 101;

                return 102;
            case 2:
                // A two-pointer up returns 501 or 502 before any timeout or distance test and
                // leaves mode unchanged.
                if (isUp) {
                    if (isMove) return 501;

                    return 502;
                }
                if (isWithinTimeout()) return 203;

                double currentDist = currentDistance(0, 1);
                double startDist = startDistance(0, 1);
                if (isMove) {
                    // A pinch can only start within 500 ms of down. With a start spread of 100, a
                    // spread of 130 gives 401 and 75 gives 402; values from 80 to 120 fall
                    // through.
                    if (eventTime - downTime < 500L) {
                        if (currentDist > startDist * 1.2f) {
                            this.mode = GestureMode.PINCH;

                            return 401;
                        }

                        if (currentDist < startDist * 0.8f) {
                            this.mode = GestureMode.PINCH;
                            return 402;
                        }

                    }
                    // Strictly between 0.8 and 1.2 times the start spread, and not already
                    // pinching, the move is a two-pointer drag (201). Exactly 80 or 120 out of 100
                    // match neither this nor the pinch tests, so the result is 0.
                    if ((this.mode != GestureMode.PINCH) && ((currentDist < startDist * 1.2f) && (currentDist > startDist * 0.8f))) {

                        this.mode = GestureMode.SWIPE;

                        return 201;
                    }
                    // Leaves the switch, so classify returns 0 for this move.
                    break;
                } else {
                    // A two-pointer non-move event ends the gesture: it returns 403 if a pinch was
                    // in progress, otherwise 202, and resets mode to NONE either way.
                    if (this.mode == GestureMode.PINCH) {
                        this.mode = GestureMode.NONE;
                        return 403;
                    }
                    this.mode = GestureMode.NONE;
                    return 202;
                }
            case 3:
                if (isWithinTimeout()) return 303;

                if (isMove) {
                    // Screen y grows downward, so up needs negative deltaY on all three pointers.
                    // With ratio 3, a pointer moving by (2, -10) qualifies because 10 > 6.
                    boolean up = (-deltaY[0] > directionRatio * Math.abs(deltaX[0]))
                            && (-deltaY[1] > directionRatio * Math.abs(deltaX[1]))
                            && (-deltaY[2] > directionRatio * Math.abs(deltaX[2]));
                    boolean down = (deltaY[0] > directionRatio * Math.abs(deltaX[0]))
                            && (deltaY[1] > directionRatio * Math.abs(deltaX[1]))
                            && (deltaY[2] > directionRatio * Math.abs(deltaX[2]));

                    // Both vertical directions share code 301; mixed or mostly horizontal motion
                    // gives 304.
                    if (up || down) return 301;

                    return 304;
                } else {
                    // Three-pointer non-move events after the timeout give 302.
                    return 302;
                }
        }
        return 0;
    }

    private enum GestureMode {
        NONE,
        PINCH,
        SWIPE;
    }

    /**
     * Value object filled by detect; fields that are never set stay 0.
     */
    public static class GestureResult {
        private int gestureType;
        private float centerX;
        private float centerY;
        private float x1;
        private float y1;
        private float x2;
        private float y2;

        public int getGestureType() {
            return gestureType;
        }

        public void setGestureType(int gestureType) {
            this.gestureType = gestureType;
        }

        public float getCenterX() {
            return centerX;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public float getX1() {
            return x1;
        }

        public void setX1(float x1) {
            this.x1 = x1;
        }

        public float getY1() {
            return y1;
        }

        public void setY1(float y1) {
            this.y1 = y1;
        }

        public float getX2() {
            return x2;
        }

        public void setX2(float x2) {
            this.x2 = x2;
        }

        public float getY2() {
            return y2;
        }

        public void setY2(float y2) {
            this.y2 = y2;
        }

        @Override
        public String toString() {
            // Only the gesture code appears in the text form; positions are omitted.
            return "GestureType{" +
                    "gestureFlag=" + gestureType +
                    '}';
        }
    }
}
