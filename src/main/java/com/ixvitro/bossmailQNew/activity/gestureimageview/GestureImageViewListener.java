/*
 * Callbacks reporting position, scale, rotation in degrees and touch coordinates.
 */
package com.ixvitro.bossmailQNew.activity.gestureimageview;

public interface GestureImageViewListener {

  void onPosition(float x, float y);

  void onScale(float scale);

  void onRotation(float degrees);

  void onTouch(float x, float y);
}
