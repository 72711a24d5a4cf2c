/*
 * Stand-in for com.skd.androidrecording.video.AdaptiveSurfaceView (androidrecording library, not
 * on Maven Central): the SurfaceView the camera preview is drawn on.
 */
package com.skd.androidrecording.video;

import android.content.Context;
import android.view.SurfaceView;

public class AdaptiveSurfaceView extends SurfaceView {

	public AdaptiveSurfaceView(Context context) {
		super(context);
	}
}
