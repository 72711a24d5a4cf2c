/*
 * Contract for one time-stepped animation step on a GestureImageView, returning a boolean.
 */
package com.ixvitro.bossmailQNew.activity.gestureimageview;

public interface Animation {

  boolean update(GestureImageView view, long elapsedTimeMillis);
}
