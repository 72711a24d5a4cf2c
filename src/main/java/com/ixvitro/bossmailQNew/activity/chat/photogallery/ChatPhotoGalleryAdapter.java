/*
 * Backs a photo gallery with a list of feed attachments, binding each one to a gesture image view
 * for still pictures or a GIF view for animated ones. Row views are reused through a view holder
 * kept in the view's tag. Rotation changes and refreshes act on the same list object the caller
 * passed in.
 */
package com.ixvitro.bossmailQNew.activity.chat.photogallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.custom.CircleProgressView;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.util.GifImageViewUtil;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 描述：图片画廊适配器<br>
 */
public class ChatPhotoGalleryAdapter extends BaseAdapter
{

	private List<FeedAttach> list = new ArrayList<FeedAttach>();
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the most recently bound row; each getView call overwrites it, so it
	 * reflects only the last position drawn.
	 */
	private ChatPhotoGalleryAdapter.ViewHolder holder;

	public ChatPhotoGalleryAdapter(Context context, List<FeedAttach> list)
	{
		// Keeps the caller's list reference, so edits made to that list outside the adapter show
		// up after refreshView.
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void refreshView()
	{
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Ignores the position and only triggers a redraw, so the entry must already be gone from the
	 * shared list.
	 */
	public void delItem(int position)
	{
		this.refreshView();
	}

	/**
	 * Sets the rotation on the first attachment with a matching id and stops there; the view is
	 * not refreshed here.
	 */
	public void changePicRotation(long attachId, int rotation)
	{
		for (FeedAttach attach : list)
		{
			if (attach.id == attachId)
			{
				attach.rotation = rotation;
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final FeedAttach attach = list.get(position);

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.image_gallery_item, null);
			holder.mGestureView = (GestureImageView) convertView.findViewById(R.id.image_gallery_item_image);
			holder.gifImageView = (GifImageView) convertView.findViewById(R.id.image_gallery_item_gif_image);
			holder.mProgressBar = (CircleProgressView) convertView.findViewById(R.id.image_gallery_item_progress);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChatPhotoGalleryAdapter.ViewHolder) convertView.getTag();
		}

		// The progress view is hidden in both branches.
		if (!attach.isGifPic())
		{
			holder.gifImageView.setVisibility(View.GONE);
			holder.mGestureView.setVisibility(View.VISIBLE);
			holder.mGestureView.setGalleryImageBitmap(attach.getSourceBitmap(0, false), false, 0, 0, 0);
			holder.mProgressBar.setVisibility(View.GONE);
		}
		else
		{
			holder.gifImageView.setVisibility(View.VISIBLE);
			holder.mGestureView.setVisibility(View.GONE);
			holder.mProgressBar.setVisibility(View.GONE);
			// GIF 加载失败时退回静态图显示
			if (!GifImageViewUtil.setImagePath(holder.gifImageView, attach.getPath()))
			{
				holder.gifImageView.setVisibility(View.GONE);
				holder.mGestureView.setVisibility(View.VISIBLE);
				holder.mGestureView.setGalleryImageBitmap(attach.getSourceBitmap(0, false), false, 0, 0, 0);
			}
		}

		return convertView;
	}

	private class ViewHolder
	{
		public GestureImageView mGestureView;
		public GifImageView gifImageView;
		public CircleProgressView mProgressBar;
	}
}
