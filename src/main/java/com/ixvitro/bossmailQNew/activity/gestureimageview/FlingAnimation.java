/*
 * Slows a fling by multiplying both velocities by a decay factor on each update call and reports
 * the distance moved to the listener. Completion is signalled once either speed is no longer above
 * the threshold.
 */
package com.ixvitro.bossmailQNew.activity.gestureimageview;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    private float factor = 0.85f;
    private float threshold = 10f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view,
            long elapsedTimeMillis) {

        // Converts milliseconds to seconds, so a velocity of 1000 over 16 ms gives a step of 16.
        float t = elapsedTimeMillis / 1000f;

        float moveX = velocityX * t;
        float moveY = velocityY * t;

        // Decay happens after the move is computed. With factor 0.85, a velocity of 1000 becomes
        // 850 and then 722.5.
        velocityX *= factor;
        velocityY *= factor;

        boolean update =
                Math.abs(velocityX) > threshold
                        && Math.abs(velocityY) > threshold;
        if (listener != null) {

            listener.onMove(moveX, moveY);

            if(!update){
                listener.onComplete();
            }

        }

        return update;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
