package com.ixvitro.bossmailQNew.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;

import java.io.FileInputStream;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shows a GIF file in a GifImageView as a looping animation of its frames.
 */
public class GifImageViewUtil {

	/**
	 * Returns false, leaving the view as it was, when the file is not a GIF or cannot be decoded.
	 */
	public static boolean setImagePath(GifImageView view, String path) {
		try {
			if (!GifImgHelperUtil.isGif(path)) {
				return false;
			}
			GifImgHelperUtil decoder = new GifImgHelperUtil();
			decoder.read(new FileInputStream(path));
			int count = decoder.getFrameCount();
			if (count == 0) {
				return false;
			}
			AnimationDrawable animation = new AnimationDrawable();
			animation.addFrame(new BitmapDrawable(view.getResources(), decoder.getImage()), decoder.getDelay(0));
			for (int i = 1; i < count; i++) {
				animation.addFrame(new BitmapDrawable(view.getResources(), decoder.nextBitmap()), decoder.getDelay(i));
			}
			animation.setOneShot(false);
			view.setImageDrawable(animation);
			animation.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
