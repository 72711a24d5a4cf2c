/*
 * A single callback that receives the x and y movement deltas of one step.
 */
package com.ixvitro.bossmailQNew.activity.gestureimageview;

public interface MoveAnimationListener {

    public void onMove(float deltaX, float deltaY);

}
