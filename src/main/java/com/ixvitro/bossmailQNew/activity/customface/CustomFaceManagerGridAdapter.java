/*
 * Backs the grid of saved face images on the management screen and handles selecting and deleting
 * them. Each cell is a square, a quarter of the screen width less a margin, showing a thumbnail
 * decoded with 120 by 120 bounds, and a checkbox that shows only while the activity reports edit
 * mode. Taps flip a face's checked flag and keep the activity's public checkNum counter and delete
 * button up to date. Outside edit mode an image tap opens the gallery at that position. addItem
 * and removeItems sort the list by path again after changing it.
 */
package com.ixvitro.bossmailQNew.activity.customface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CustomFaceGalleryActivity;
import com.ixvitro.bossmailQNew.activity.CustomFaceManagerActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomFaceManagerGridAdapter extends BaseAdapter {
	
	private List<CustomFaceData> customFacePaths = new ArrayList<CustomFaceData>() ;
	
	private LayoutInflater inflate ;
	private ViewHolder holder ;
	private int itemWidth = 0 ;
	private CustomFaceManagerActivity activity ;
	
	public CustomFaceManagerGridAdapter(List<CustomFaceData> arrayList, CustomFaceManagerActivity activity) {
		this.customFacePaths = arrayList ;
		this.activity = activity ;
		// Four square cells per row: a 1080 px screen with 51 dip at density 3 (153 px) gives
		// (1080 - 153) / 4 = 231 px per side, with integer division dropping the remainder.
		itemWidth = (GlobalData.getScreenWidth(false) - AndroidUtil.dip2px(activity, 51)) / 4 ;
		inflate = LayoutInflater.from(activity) ;
	}

	@Override
	public int getCount() {
		return customFacePaths.size();
	}
	
	/**
	 * Clears every flag and redraws, but leaves activity.checkNum as it is.
	 */
	public void clearCheckState() {
		for(CustomFaceData cfd : customFacePaths) {
			cfd.setCheck(false) ;
		}
		notifyDataSetChanged() ;
	}

	@Override
	public Object getItem(int position) {
		return customFacePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflate.inflate(R.layout.custom_face_manager_grid_item, null) ;
			holder = new ViewHolder() ;
			holder.image = (ImageView) convertView.findViewById(R.id.customFaceIv) ;
			holder.checkBtn = (CheckBox) convertView.findViewById(R.id.customFaceChooseCheckBtn) ;
			// The image is made square only at inflation; recycled views keep these layout params.
			ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams() ;
			layoutParams.height = itemWidth ;
			layoutParams.width = itemWidth ;
			holder.image.setLayoutParams(layoutParams) ;
			convertView.setTag(holder) ;
		} else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		CustomFaceData filePath = customFacePaths.get(position) ;
		Bitmap bitmap = BitmapUtil.converBitmap(new File(filePath.getPathStr()), 120, 120) ;
		if(bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		} else {
			holder.image.setImageResource(R.drawable.feed_small_image_not_down) ;
		}
		// A new listener on each bind holds this position's data, so a recycled view acts on its
		// current item.
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener(filePath, position) ;
		holder.image.setOnClickListener(btnOnClickListener) ;
		// Edit mode is read from the activity on every bind, so the checkboxes only appear or
		// disappear after the grid is redrawn.
		if(activity.getIsEditMode()) {
			holder.checkBtn.setVisibility(View.VISIBLE) ;
			// Set from the data because a recycled checkbox still shows the previous item's state.
			holder.checkBtn.setChecked(filePath.isChecked());
			holder.checkBtn.setOnClickListener(btnOnClickListener) ;
		} else {
			holder.checkBtn.setVisibility(View.GONE) ;
		}
		return convertView ;
	}
	
	public class ViewHolder {
		public ImageView image ;
		public CheckBox checkBtn ;
	}
	
	private class BtnOnClickListener implements View.OnClickListener {
		
		private CustomFaceData customFaceData ;
		private int position ;
		public BtnOnClickListener(CustomFaceData customFaceData, int position) {
			this.customFaceData = customFaceData ;
			this.position = position ;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.customFaceChooseCheckBtn :
				// Flip the flag, then move the counter by one in the direction of the new state,
				// so checkNum rises and falls with the number of checked faces.
				customFaceData.setCheck(!customFaceData.isChecked()) ;
				if(customFaceData.isChecked()) {
					activity.checkNum++ ;
				} else {
					activity.checkNum-- ;
				}
				activity.refreshDelBtnViews() ;
				break ;
			case R.id.customFaceIv :
				// Outside edit mode the image opens the gallery with this grid position as its
				// page; in edit mode it toggles the face the same way the checkbox does.
				if(!activity.getIsEditMode()) {
					Intent intent = new Intent(activity , CustomFaceGalleryActivity.class) ;
					intent.putExtra("currentPage", position) ;
					activity.startActivity(intent) ;
				} else {
					customFaceData.setCheck(!customFaceData.isChecked()) ;
					if(customFaceData.isChecked()) {
						activity.checkNum++ ;
					} else {
						activity.checkNum-- ;
					}
					activity.refreshDelBtnViews() ;
				}
				break ;
			default :
				break ;
			}
		}
		
		
	}

	/**
	 * Collects the checked items first and removes them after the loop, because removing during
	 * the for-each would throw ConcurrentModificationException; files that no longer exist are
	 * skipped.
	 */
	public void removeItems() {
		List<CustomFaceData> removeDatas = new ArrayList<CustomFaceData>() ;
		for(CustomFaceData data : customFacePaths) {
			if(data.isChecked()) {
				removeDatas.add(data) ;
				File file = new File(data.getPathStr()) ;
				if(file.exists()) {
					file.delete() ;
				}
			}
		}
		customFacePaths.removeAll(removeDatas) ;
		Collections.sort(customFacePaths) ;
		notifyDataSetChanged() ;
	}

	public void addItem(CustomFaceData data) {
		customFacePaths.add(data) ;
		Collections.sort(customFacePaths) ;
		notifyDataSetChanged() ;
	}

	/**
	 * Sets every flag and assigns checkNum directly, for example 7 faces with check true gives 7,
	 * then redraws the grid and the delete button.
	 */
	public void checkAll(boolean check) {
		for(CustomFaceData data : customFacePaths) {
			data.setCheck(check) ;
		}
		if(check) {
			activity.checkNum = customFacePaths.size() ;
		} else {
			activity.checkNum = 0 ;
		}
		notifyDataSetChanged() ;
		activity.refreshDelBtnViews() ;
	}

}
