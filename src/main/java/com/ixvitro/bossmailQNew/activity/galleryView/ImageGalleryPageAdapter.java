package com.ixvitro.bossmailQNew.activity.galleryView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.custom.CircleProgressView;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.util.GifImageViewUtil;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 说说图片查看页面适配器
 * One page per attach. A picture not yet downloaded shows its small picture (or a placeholder)
 * and the download progress while FeedAttach.getSourceBitmap fetches it.
 */
public class ImageGalleryPageAdapter extends BaseAdapter {

	private List<FeedAttach> list;
	private LayoutInflater inflater;
	private long personId;
	private int mode;
	private boolean isCanRomate;

	/**
	 * @param list        the caller's list, kept by reference
	 * @param personId    owner of the pictures, used for downloading them
	 * @param mode        passed to the image view and back with RomateOverCallback
	 * @param isCanRomate whether the pictures may be turned
	 */
	public ImageGalleryPageAdapter(Context context, List<FeedAttach> list, long personId, int mode, boolean isCanRomate) {
		this.list = list;
		this.personId = personId;
		this.mode = mode;
		this.isCanRomate = isCanRomate;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新视图
	 */
	public void refreshView() {
		notifyDataSetChanged();
	}

	/**
	 * 改变图片旋转角度
	 * @param attachId 图片id
	 * @param rotation 旋转角度
	 */
	public void changePicRotation(long attachId, int rotation) {
		for (FeedAttach attach : list) {
			if (attach.id == attachId) {
				attach.rotation = rotation;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		FeedAttach attach = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.image_gallery_item, null);
			holder.mGestureView = (GestureImageView) convertView.findViewById(R.id.image_gallery_item_image);
			holder.gifImageView = (GifImageView) convertView.findViewById(R.id.image_gallery_item_gif_image);
			holder.mProgressBar = (CircleProgressView) convertView.findViewById(R.id.image_gallery_item_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled page may show the other kind of image, so both views are set every time.
		if (!attach.isGifPic()) {
			holder.gifImageView.setVisibility(View.GONE);
			holder.mGestureView.setVisibility(View.VISIBLE);
			holder.mGestureView.setGalleryImageBitmap(attach.getSourceBitmap(personId, true), isCanRomate,
					attach.rotation, mode, attach.id);
		} else {
			holder.gifImageView.setVisibility(View.VISIBLE);
			holder.mGestureView.setVisibility(View.GONE);
			// GIF 加载失败时退回静态图显示
			if (!GifImageViewUtil.setImagePath(holder.gifImageView, attach.getPath())) {
				holder.gifImageView.setVisibility(View.GONE);
				holder.mGestureView.setVisibility(View.VISIBLE);
				holder.mGestureView.setGalleryImageBitmap(attach.getSourceBitmap(personId, true), isCanRomate,
						attach.rotation, mode, attach.id);
			}
		}

		// The ring shows only while a download runs (progress 1 to 99).
		if (!attach.isDown && attach.mCurrentProgress > 0 && attach.mCurrentProgress < 100) {
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mProgressBar.setProgress(attach.mCurrentProgress);
		} else {
			holder.mProgressBar.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public GestureImageView mGestureView;
		public GifImageView gifImageView;
		public CircleProgressView mProgressBar;
	}
}
