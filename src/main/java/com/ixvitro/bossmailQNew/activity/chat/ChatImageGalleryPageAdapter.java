/*
 * Turns each page of ChatGalleryImageModel into a view. The item count and the items come straight
 * from the model. getView chooses between a GIF view and a zoomable bitmap view, then shows
 * download progress for the page's file. Rows are reused through a ViewHolder kept as the view's
 * tag. The adapter holds no list of its own, so a redraw after the cache changes also needs the
 * model's page count reset first.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;
import com.ixvitro.bossmailQNew.custom.CircleProgressView;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.GifImageViewUtil;

import org.apache.log4j.Logger;

import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天消息图片查看页面适配器
 *
 */
public class ChatImageGalleryPageAdapter extends BaseAdapter {
	private static final Logger logger = Logger.getLogger("");
	private LayoutInflater inflater;
	private ChatGalleryImageModel mChatImgModel;
	/**
	 * One holder field is shared by all getView calls and overwritten for each position, so it is
	 * meaningful only inside the current call.
	 */
	private ViewHolder holder;

	public ChatImageGalleryPageAdapter(Context context, ChatGalleryImageModel mChatImgModel){
		this.mChatImgModel = mChatImgModel;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新视图
	 */
	public void refreshView(){
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns the model's pageCount snapshot, not the live cache size.
		return mChatImgModel.getPageCount();
	}

	@Override
	public Object getItem(int position) {
		return mChatImgModel.getSingleChat(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an earlier page is removed.
		return position;
	}

	/**
	 * 删除页面后刷新界面，p->position
	 * @param p
	 */
	public void  delItem(int p){
		refreshView();
	}

	/**
	 * 改变图片旋转角度
	 * @param pid 文件id
	 * @param imgRotation 图片旋转角度
	 */
	public void changePicRotation(long pid,int imgRotation){
		mChatImgModel.changePicRotation(pid,imgRotation);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingleChat singleChat = (SingleChat)getItem(position);
		final FileTranslation ft = singleChat.fileTrans;
		// Looks up the three child views once per new row; recycled rows get them back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.image_gallery_item, null);
			holder.mGestureView = (GestureImageView) convertView.findViewById(R.id.image_gallery_item_image);
			holder.gifImageView = (GifImageView) convertView.findViewById(R.id.image_gallery_item_gif_image);
			holder.mProgressBar = (CircleProgressView) convertView.findViewById(R.id.image_gallery_item_progress);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// isGifPic is false for a missing or incomplete file, so such pages take the bitmap path,
		// which can show a thumbnail or placeholder.
		if(!mChatImgModel.isGifPic(singleChat)){
			holder.gifImageView.setVisibility(View.GONE);
			holder.mGestureView.setVisibility(View.VISIBLE);
			Bitmap bp = getSourceBitmap(singleChat);
			holder.mGestureView.setGalleryImageBitmap(bp,true,ft.rotation,0,singleChat.fileTrans.id);
		}else{
			holder.gifImageView.setVisibility(View.VISIBLE);
			holder.mGestureView.setVisibility(View.GONE);
			// Hidden here, but the rate check below can show it again.
			holder.mProgressBar.setVisibility(View.GONE);
			logger.info("ChatImageGalleryActivity start set gif view");
			// If the GIF view cannot load the path, falls back to the same bitmap path as non-GIF
			// pages.
			if(!GifImageViewUtil.setImagePath(holder.gifImageView, singleChat.getFilePath())){
				holder.gifImageView.setVisibility(View.GONE);
				holder.mGestureView.setVisibility(View.VISIBLE);
				Bitmap bp = getSourceBitmap(singleChat);
				holder.mGestureView.setGalleryImageBitmap(bp,true,ft.rotation,0,singleChat.fileTrans.id);
			}
			logger.info("ChatImageGalleryActivity start set gif over");
		}
		// Only a rate from 1 to 99 shows the bar: 40 shows it at 40, while 0, 100 or a negative
		// rate hides it.
		int rate = AttachRecvManage.getAttachInstance().getRate(ft.id);
		if(rate != 0){
			if(rate >= 100){
				holder.mProgressBar.setVisibility(View.GONE);
			} else if(rate <= 0){
				holder.mProgressBar.setVisibility(View.GONE);
			} else{
				holder.mProgressBar.setVisibility(View.VISIBLE);
				holder.mProgressBar.setProgress(rate);
			}
		} else{
			holder.mProgressBar.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * 获取资源图片
	 * @param chat 资源对象
	 * @return
	 */
	private Bitmap getSourceBitmap(SingleChat chat){
		// Delegates so the adapter uses the model's source, thumbnail, then placeholder order.
		return mChatImgModel.getShowBitmap(chat);
	}

	private class ViewHolder{
		public GifImageView gifImageView;
		public GestureImageView mGestureView;
		public CircleProgressView mProgressBar;
	}
}
