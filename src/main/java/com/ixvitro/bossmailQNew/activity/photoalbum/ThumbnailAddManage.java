package com.ixvitro.bossmailQNew.activity.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.activity.iupdate.IThumbnailUpdate;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the thumbnails of the photo chooser one at a time on a background thread and puts them in
 * the BitmapUtil cache, where FeedAttach.getThumbnailBm finds them: under "photo_thumbnail_" + id,
 * or under the path's rotate_60_60 key for a rotated photo. The registered callback then hears
 * the photo id.
 */
public class ThumbnailAddManage {

	private static ThumbnailAddManage thumbnailInstance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private IThumbnailUpdate iThumbnailCallback;

	private ThumbnailAddManage() {
	}

	public static synchronized ThumbnailAddManage getThumbnailInstance() {
		if (thumbnailInstance == null) {
			thumbnailInstance = new ThumbnailAddManage();
		}
		return thumbnailInstance;
	}

	/**
	 * The one screen told when a thumbnail is ready; a later call replaces it.
	 */
	public void setiThumbnailCallback(IThumbnailUpdate iThumbnailCallback) {
		this.iThumbnailCallback = iThumbnailCallback;
	}

	/**
	 * Queues the thumbnail of the photo at path. The callback is told only when a bitmap was made;
	 * otherwise the placeholder stays and the photo is not asked for again.
	 */
	public void addNewThumbnailToCache(Context context, final String path, final long id) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapUtil.converThumbnailBitmap(new File(path), "photo_thumbnail_" + id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				IThumbnailUpdate callback = iThumbnailCallback;
				if (bitmap != null && callback != null) {
					callback.updateThumbnailView(id);
				}
			}
		});
	}
}
