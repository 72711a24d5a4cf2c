/*
 * Stand-in for com.skd.androidrecording.video.VideoRecordingHandler (androidrecording library):
 * what the recording manager asks its user.
 */
package com.skd.androidrecording.video;

import android.graphics.Point;

public interface VideoRecordingHandler {

	boolean onPrepareRecording();

	Point getScreenSize();

	int getDisplayRotation();
}
