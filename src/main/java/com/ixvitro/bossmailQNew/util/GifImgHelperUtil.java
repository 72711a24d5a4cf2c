package com.ixvitro.bossmailQNew.util;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Shared GIF parser that turns a GIF stream into its frames; a parse can be stopped from another
 * thread. The decoding is done by gifview.GifImgHelperUtil.
 */
public class GifImgHelperUtil {

	private static GifImgHelperUtil instance;

	private volatile boolean stopped;

	/**
	 * One frame of a GIF: the full-size picture and the time it is shown, in milliseconds.
	 */
	public static class GifFrame {
		public Bitmap image;
		public int delay;

		public GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	public static synchronized GifImgHelperUtil getInstance() {
		if (instance == null) {
			instance = new GifImgHelperUtil();
		}
		return instance;
	}

	/**
	 * Stops the parse that is running; getGif then returns null.
	 */
	public void stopParse() {
		stopped = true;
	}

	/**
	 * Resets the parser for a new file, clearing an earlier stop.
	 */
	public void clearInstance() {
		stopped = false;
	}

	/**
	 * The frames of the GIF stream, or null when it has none or the parse was stopped.
	 */
	public GifFrame[] getGif(InputStream is) {
		com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil decoder = new com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil() {
			@Override
			protected boolean isCancelled() {
				return stopped;
			}
		};
		decoder.read(is);
		int count = decoder.getFrameCount();
		if (stopped || count == 0) {
			return null;
		}
		GifFrame[] frames = new GifFrame[count];
		frames[0] = new GifFrame(decoder.getImage(), decoder.getDelay(0));
		for (int i = 1; i < count; i++) {
			frames[i] = new GifFrame(decoder.nextBitmap(), decoder.getDelay(i));
		}
		return frames;
	}
}
