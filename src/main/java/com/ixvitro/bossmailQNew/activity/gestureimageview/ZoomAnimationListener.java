/*
 * Callbacks for each zoom step around a center, and for its completion.
 */
package com.ixvitro.bossmailQNew.activity.gestureimageview;

public interface ZoomAnimationListener {

    public void onZoom(float scale, float centerX, float centerY);

    public void onComplete();
}
