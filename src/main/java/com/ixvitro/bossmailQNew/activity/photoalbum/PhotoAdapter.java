/*
 * Backs a three-column photo picker grid in which each cell shows a FeedAttach thumbnail and a
 * check box that mirrors the attachment's selected flag. While no thumbnail exists, the cell shows
 * a placeholder and queues one load. Tapping the box goes through PhotoActivity.instance to
 * enforce the selection limit and record the pick, then refreshView redraws both the activity and
 * this grid. Tapping the image opens a preview screen chosen by photoType. The adapter, its
 * listeners and the preview all share the same dataList reference, and every call reaches the
 * activity through its static instance, which must be set before the adapter is built.
 */
package com.ixvitro.bossmailQNew.activity.photoalbum;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatPhotoGalleryActivity;
import com.ixvitro.bossmailQNew.activity.GalleryImageActivity;
import com.ixvitro.bossmailQNew.activity.PhotoActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 	@ClassName PhotoAdapter  
 *  @Description 图片选择器Adapter
 */
public class PhotoAdapter extends BaseAdapter {

	// 缓存适配器
	private ViewHolder holder;
	// 布局填充器
	private LayoutInflater inflater;
	// 适配器展示的数据
	private List<FeedAttach> dataList = new ArrayList<FeedAttach>();
	// 图片选择界面的类型
	private int photoType;
	// Item的宽
	private int itemWidth;

	/**
	 * 构造函数
	 * @param dataList
	 */
	public PhotoAdapter(List<FeedAttach> dataList, int type) {
		this.dataList = dataList;
		this.photoType = type;
		int screenWidth = GlobalData.getScreenWidth(false);
		// Cell side in pixels is the screen width minus 51dp, split three ways with integer
		// division; for example, a 1080-pixel screen where 51dp is 153px gives (1080 - 153) / 3 =
		// 309.
		itemWidth = (screenWidth - AndroidUtil.dip2px(
				PhotoActivity.instance, 51.0F)) / 3;
		inflater = LayoutInflater.from(PhotoActivity.instance);
	}

	/**
	 * 刷新view
	 */
	public void refreshView() {
		PhotoActivity.instance.refreshView();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		final FeedAttach tempAttach = dataList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_choose_item, null);
			holder.imageIv = (ImageView) convertView
					.findViewById(R.id.photo_choose_iv);
			holder.checkIv = (CheckBox) convertView
					.findViewById(R.id.photo_choose_check_iv);
			ViewGroup.LayoutParams para; 
			para = holder.imageIv.getLayoutParams(); 
			// Only a freshly inflated view gets this square sizing; a recycled view keeps the size
			// it was given when it was first created.
			para.height = itemWidth ; 
			para.width = itemWidth ;
			holder.imageIv.setLayoutParams(para); 

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取缩略图的bitmap
		Bitmap thumbnailBitmap = tempAttach.getThumbnailBm();
		if (thumbnailBitmap != null) {
			tempAttach.setIsHadThumbnail(true);
			holder.imageIv.setImageBitmap(thumbnailBitmap);
		} else {
			tempAttach.setIsHadThumbnail(false);
			holder.imageIv.setImageResource(R.drawable.feed_small_image_not_down);
			// The flag stops repeated rebinds of a cell that still has no thumbnail from queuing
			// the same load again while the first one is pending.
			if (!tempAttach.isLoadingThumbnailBm) {
				tempAttach.isLoadingThumbnailBm = true;
				ThumbnailAddManage.getThumbnailInstance().addNewThumbnailToCache(
						PhotoActivity.instance, tempAttach.picPath,
						tempAttach.getPhotoId());
			}
		}
		// 设置选中
		holder.checkIv.setChecked(tempAttach.isSelect());
		// 监听点击事件
		BtnOnClickListener btnListener = new BtnOnClickListener(position);
		// Each bind creates a new listener that captures the current position, so a recycled cell
		// never acts on the item it showed before.
		holder.checkIv.setOnClickListener(btnListener);
		holder.imageIv.setOnClickListener(btnListener);
		return convertView;
	}

	/**
	 * 按钮的点击事件
	 */
	private class BtnOnClickListener implements View.OnClickListener {

		private int position;

		public BtnOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.photo_choose_check_iv:
				FeedAttach tempAttach = dataList.get(position);
				if (PhotoActivity.instance.isNotOutOfLimitCount()) {
					// A CheckBox flips its own state before the click listener runs, so isChecked
					// here is the state the user just asked for.
					if (((CheckBox) view).isChecked()) {
						tempAttach.setSelect(((CheckBox) view).isChecked());
						PhotoActivity.instance.addCheckItem(tempAttach);
					} else {
						tempAttach.setSelect(((CheckBox) view).isChecked());
						PhotoActivity.instance.delCheckItem(tempAttach);
					}
				} else {
					if (!((CheckBox) view).isChecked()) {
						tempAttach.setSelect(((CheckBox) view).isChecked());
						PhotoActivity.instance.delCheckItem(tempAttach);
					} else {
						// At the limit a new check is refused and the attachment stays unselected;
						// the rebind triggered by refreshView then resets the box from isSelect().
						if (photoType == 0) {
							AndroidUtil.showShortToast_All(
									PhotoActivity.instance,
									R.string.publish_feed_pic_full);
						} else {
							AndroidUtil
									.showShortToast_All(PhotoActivity.instance,
											R.string.chat_pic_full);
						}
					}
				}
				refreshView();
				break;
			case R.id.photo_choose_iv:
				toPreviewImages();
				break;
			default:
				break;
			}

		}

		/**
		 *	 跳转至图片预览
		 */
		private void toPreviewImages() {
			// The preview reads the list through GlobalData, so it works on the very list object
			// this adapter shows.
			GlobalData.galleryImageData = dataList;
			if (photoType == 0) {
				GalleryImageActivity.startGalleryImageActivity(
						PhotoActivity.instance, 2, position, 0L, false, false);
			} else {
				ChatPhotoGalleryActivity.startChatPhotoGalleryActivity(
						PhotoActivity.instance, position,
						PhotoActivity.instance.isSendSourcePic(), 20);
			}

		}
	}

	/**
	 * 缓存ViewHolder
	 */ 
	private class ViewHolder {

		public ImageView imageIv; // 图片
		public CheckBox checkIv; // 选中按钮
	}
}
