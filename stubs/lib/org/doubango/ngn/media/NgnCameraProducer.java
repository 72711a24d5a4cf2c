/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnCameraProducer: the camera feeding the video; the app asks only its preview size (the
 * project's engine build added that call). No camera here: a fixed 640x480.
 */
package org.doubango.ngn.media;

import android.graphics.Point;

public class NgnCameraProducer {
	public static Point getPreviewSize() {
		return new Point(640, 480);
	}
}
