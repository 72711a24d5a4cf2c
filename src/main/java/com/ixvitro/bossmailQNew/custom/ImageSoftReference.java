package com.ixvitro.bossmailQNew.custom;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * Soft reference to a cached bitmap that keeps its cache key, so the cache entry can be removed
 * once the bitmap has been reclaimed and the reference shows up in its queue.
 */
public class ImageSoftReference extends SoftReference<Bitmap> {

	public final String key;

	public ImageSoftReference(String key, Bitmap bitmap, ReferenceQueue<Bitmap> queue) {
		super(bitmap, queue);
		this.key = key;
	}
}
