package com.ixvitro.bossmailQNew.activity.gestureimageview;

/**
 * Geometry helpers for GestureImageView and touch handling.
 */
public class MathUtils {

    /**
     * Straight-line distance between (x1, y1) and (x2, y2).
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Distance between the first two pointers of a touch event.
     */
    public static float distance(android.view.MotionEvent event) {
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Angle in degrees of the line from the first to the second pointer.
     */
    public static float angle(android.view.MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
    }

    /**
     * Normalizes a rotation in degrees to 0..359, e.g. -90 gives 270 and 450 gives 90.
     */
    public static int calculateCurrentRotation(int rotation) {
        int r = rotation % 360;
        if (r < 0) {
            r += 360;
        }
        return r;
    }
}
