/*
 * Builds and caches Universal Image Loader display options for feed images and head pictures, each
 * caching in memory and on disc. Each option set is held through a SoftReference, so it is rebuilt
 * on the next call once the garbage collector has cleared it.
 */
package com.ixvitro.bossmailQNew.util;

import android.graphics.drawable.BitmapDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvitro.bossmailQNew.R;

import java.io.IOException;
import java.lang.ref.SoftReference;

public class ImageLoaderUtil {

	/**
	 * null until first use; a cleared reference is treated the same as null.
	 */
	private static SoftReference<DisplayImageOptions> feedAttachOpt;
	private static SoftReference<DisplayImageOptions> feedHeadpicOpt;
	/**获取默认的缓存处理图片类 - 用于 缓存的图片*/
	public static DisplayImageOptions getFeedImageOption(){
		if(feedAttachOpt == null || feedAttachOpt.get()==null){
			feedAttachOpt = new SoftReference<DisplayImageOptions>(new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.feed_small_image_not_down)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.build());
		}
		return feedAttachOpt.get();
	}
	/**获取默认的缓存处理图片类 - 用于 缓存的图片*/
	public static DisplayImageOptions getFeedHeadpicOption(){
		if(feedHeadpicOpt == null || feedHeadpicOpt.get()==null){
			BitmapDrawable round = null;
			try {
				// An IOException from reading the asset leaves round null, which selects the
				// resource-based placeholders below.
				round = new BitmapDrawable(BitmapUtil.decodeAssertFile("0.jpg"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// With the asset bitmap, the same round drawable shows while loading, for an empty URI
			// and on failure.
			if(round!=null){
				feedHeadpicOpt = new SoftReference<DisplayImageOptions>(new DisplayImageOptions.Builder()
				.showImageOnLoading(round)
				 .showImageForEmptyUri(round)
				 .showImageOnFail(round)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.build());
			}else{
				feedHeadpicOpt = new SoftReference<DisplayImageOptions>(new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.feed_small_image_not_down)
				 .showImageForEmptyUri(R.drawable.feed_small_image_not_down)
				 .showImageOnFail(R.drawable.feed_small_image_not_down)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.build());
			}
			
			
		}
		return feedHeadpicOpt.get();
	}
}
