/*
 * Callbacks for each rotation step around a center, and for its completion.
 */
package com.ixvitro.bossmailQNew.activity.gestureimageview;

public interface RomateAnimationListener {

    public void onRomate(float dx, boolean clockwise, float centerX, float centerY, float angle);

    public void onComplete(boolean outofboundary);

}
