/*
 * Callbacks for the movement delta of each step and for the end of a fling.
 */
package com.ixvitro.bossmailQNew.activity.gestureimageview;

public interface FlingAnimationListener {

    public void onMove(float deltaX, float deltaY);

    public void onComplete();
}
