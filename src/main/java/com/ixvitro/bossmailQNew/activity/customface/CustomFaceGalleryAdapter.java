/*
 * Feeds a list of face image paths to a paged gallery, binding each position to a recycled item
 * that holds a gesture image view, a GIF view and a progress view. For each path, getView shows
 * the GIF view when the path is detected as a GIF and loads it there. Otherwise, or when that load
 * reports failure, it decodes a bitmap with 960 by 960 bounds into the gesture view. When decoding
 * gives null, a shared failure bitmap is shown instead, taken from the bitmap cache under a fixed
 * key or decoded from resources and cached.
 */
package com.ixvitro.bossmailQNew.activity.customface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.custom.CircleProgressView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.GifImageViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CustomFaceGalleryAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list, so both share one list object, and
	 * changes made through it appear after refreshView.
	 */
	private List<CustomFaceData> list = new ArrayList<CustomFaceData>() ;
	
	private LayoutInflater inflater ;
	
	/**
	 * Reassigned on every getView call before use, so it only refers to the holder of the view
	 * being bound.
	 */
	private ViewHolder holder ;
	
	public CustomFaceGalleryAdapter(Context context, List<CustomFaceData> customFaceDatas) {
		this.list = customFaceDatas ;
		this.inflater = LayoutInflater.from(context) ;
	}
	
	/**
	 * Lets callers that changed the shared list redraw the gallery.
	 */
	public void refreshView() {
		notifyDataSetChanged() ;
	}

	@Override
	public int getCount() {
		return list.size() ;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomFaceData customData = list.get(position) ;
		// Inflate and look up the child views only for a new view; a recycled view returns its
		// holder through the tag.
		if(convertView == null){
			holder = new ViewHolder() ;
			convertView = inflater.inflate(R.layout.image_gallery_item, null) ;
			holder.mGestureView = (GestureImageView) convertView.findViewById(R.id.image_gallery_item_image);
			holder.gifImageView = (GifImageView) convertView.findViewById(R.id.image_gallery_item_gif_image) ;
			holder.mProgressBar = (CircleProgressView) convertView.findViewById(R.id.image_gallery_item_progress);
			convertView.setTag(holder) ;
		} else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		// Hidden on every bind because a recycled view may still show it.
		holder.mProgressBar.setVisibility(View.GONE) ;
		boolean isGif = false ;
		// If detection throws, the error is printed and isGif stays false, so the item takes the
		// static bitmap path.
		try {
			isGif = GifImgHelperUtil.isGif(customData.getPathStr()) ;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(isGif) {
			holder.mGestureView.setVisibility(View.GONE) ;
			holder.gifImageView.setVisibility(View.VISIBLE) ;
			boolean loadSuccess = GifImageViewUtil.setImagePath(holder.gifImageView, customData.getPathStr()) ;
			// 如果加载 Gif 没成功 ， 还是加载 普通图片
			if(!loadSuccess) {
				// Swap the views back before decoding, the same as in the non-GIF branch, so the
				// failed GIF view is not left showing.
				holder.mGestureView.setVisibility(View.VISIBLE) ;
				holder.gifImageView.setVisibility(View.GONE) ;
				Bitmap bitmap = BitmapUtil.converBitmap(new File(customData.getPathStr()), 960, 960) ;
				if(bitmap != null) {
					holder.mGestureView.setGalleryImageBitmap(bitmap, false, 0, 0, 0);
				} else {
					// This key is also used in the non-GIF branch, so a later failure anywhere in
					// the gallery can reuse the cached bitmap instead of decoding the resource
					// again.
					String key = "feed_image_preview_load_failure";
					bitmap = BitmapUtil.getFromCache(key);
					if(bitmap == null) {
						bitmap = BitmapFactory.decodeResource(GlobalData.globalContext.getResources(), R.drawable.feed_image_preview_load_failure);
						BitmapUtil.addBitmap(key, bitmap);
					}
					holder.mGestureView.setGalleryImageBitmap(bitmap, false, 0, 0, 0);
				}
			}
		} else {
			holder.mGestureView.setVisibility(View.VISIBLE) ;
			holder.gifImageView.setVisibility(View.GONE) ;
			Bitmap bitmap = BitmapUtil.converBitmap(new File(customData.getPathStr()), 960, 960) ;
			if(bitmap != null) {
				holder.mGestureView.setGalleryImageBitmap(bitmap, false, 0, 0, 0);
			} else {
				String key = "feed_image_preview_load_failure";
				bitmap = BitmapUtil.getFromCache(key);
				if(bitmap == null) {
					bitmap = BitmapFactory.decodeResource(GlobalData.globalContext.getResources(), R.drawable.feed_image_preview_load_failure);
					BitmapUtil.addBitmap(key, bitmap);
				}
				holder.mGestureView.setGalleryImageBitmap(bitmap, false, 0, 0, 0);
			}
		}
		return convertView ;
	}
	
	
	/**
	 * Keeps the three child views of one gallery item so they are looked up once per inflated
	 * view.
	 */
	private class ViewHolder {
		public GestureImageView mGestureView ;
		public GifImageView gifImageView ;
		public CircleProgressView mProgressBar ;
	}

}
