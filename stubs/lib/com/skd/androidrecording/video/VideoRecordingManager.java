/*
 * Stand-in for com.skd.androidrecording.video.VideoRecordingManager (androidrecording library):
 * shows the camera preview on the AdaptiveSurfaceView while its surface exists (android.hardware.Camera),
 * until dispose(). No recording. Only the members the app uses.
 */
package com.skd.androidrecording.video;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class VideoRecordingManager implements SurfaceHolder.Callback {

	private final AdaptiveSurfaceView surfaceView;
	private final VideoRecordingHandler handler;
	private Camera camera;

	public VideoRecordingManager(AdaptiveSurfaceView surfaceView, VideoRecordingHandler handler) {
		this.surfaceView = surfaceView;
		this.handler = handler;
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera != null || Camera.getNumberOfCameras() == 0) {
			return;
		}
		try {
			camera = Camera.open(0);
			camera.setDisplayOrientation(displayOrientation(handler.getDisplayRotation()));
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			stopPreview();
		} catch (RuntimeException e) {
			// The camera is in use or cannot be opened: no preview.
			stopPreview();
		}
	}

	private static int displayOrientation(int rotation) {
		switch (rotation) {
		case Surface.ROTATION_90:
			return 0;
		case Surface.ROTATION_180:
			return 270;
		case Surface.ROTATION_270:
			return 180;
		default:
			return 90;
		}
	}

	private void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void dispose() {
		surfaceView.getHolder().removeCallback(this);
		stopPreview();
	}
}
