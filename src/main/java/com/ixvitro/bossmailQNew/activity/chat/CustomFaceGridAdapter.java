/*
 * Grid adapter for one page of custom faces. Page 0 has an extra first cell showing the skin's
 * manager button, so its count grows by one and face positions shift down by one; other pages map
 * positions directly onto the list. Cell size is worked out once in the constructor and applied to
 * newly inflated cells. Each face is decoded from its file at 120 by 120, with a placeholder
 * drawable if decoding gives null.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 自定义表情每页表格适配器
 */
public class CustomFaceGridAdapter extends BaseAdapter {

	private int currentPage;
	private List<CustomFaceData> customFacePaths = new ArrayList<CustomFaceData>();

	private Context context;
	private LayoutInflater inflate;
	/**
	 * A single field reused by each getView call, pointing at the holder of the cell being bound.
	 */
	private ViewHolder holder;
	/**
	 * Width is a quarter of the screen minus 61dp and height is half of 140dp minus one pixel; the
	 * smaller one gives a square cell. At a screen of 1080px with 61dp = 183px and 140dp = 420px,
	 * width is 224, height 209 and the final size 209.
	 */
	private final int itemWidth, itemHeight, itemFinalWidth;

	public class ViewHolder {
		ImageView image;
	}

	public CustomFaceGridAdapter(int pageFlag,
			List<CustomFaceData> customFacePaths, Context context) {
		this.currentPage = pageFlag;
		this.customFacePaths = customFacePaths;
		this.context = context;
		itemWidth = (GlobalData.getScreenWidth(false) - AndroidUtil.dip2px(context, 61f))/4;
		itemHeight = (AndroidUtil.dip2px(context, 140f) -1) / 2;
		itemFinalWidth = Math.min(itemHeight, itemWidth);

		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (this.currentPage == 0) {
			// One extra cell for the manager button on the first page.
			return this.customFacePaths.size() + 1;
		} else {
			return this.customFacePaths.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (this.currentPage == 0) {
			if (position == 0) {
				// The button cell has no face data behind it.
				return null;
			} else {
				return customFacePaths.get(position - 1);
			}
		} else {
			return customFacePaths.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflate.inflate(R.layout.chat_custom_face_grid_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.chatCustomFaceIv);
			// The size is set only on inflation; recycled cells keep the size they were given.
			ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
			lp.height = itemFinalWidth;
			lp.width = itemFinalWidth;
			holder.image.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.currentPage == 0) {
			if (position == 0) {
				holder.image
						.setImageResource(SkinManager.getInstance().getiSkin()
								.getChatCustomFaceManagerBtnBg());
				holder.image.setBackgroundColor(context
						.getResources().getColor(
								SkinManager.getInstance().getiSkin()
										.getChatFaceBg()));
			} else {
				// Decoded from the file each time the cell is bound; position 1 maps to the page's
				// first face.
				Bitmap bitmap = BitmapUtil.converBitmap(
						new File(customFacePaths.get(position - 1).getPathStr()),
						120, 120);
				if (bitmap != null) {
					holder.image.setImageBitmap(bitmap);
				} else {
					holder.image
							.setImageResource(R.drawable.feed_small_image_not_down);
				}
				holder.image
						.setBackgroundResource(SkinManager.getInstance()
								.getiSkin().getChatFaceClickSelector());
			}
		} else {
			Bitmap bitmap = BitmapUtil.converBitmap(
					new File(customFacePaths.get(position).getPathStr()), 120,
					120);
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image
						.setImageResource(R.drawable.feed_small_image_not_down);
			}
			holder.image.setBackgroundResource(SkinManager.getInstance()
					.getiSkin().getChatFaceClickSelector());
		}
		return convertView;
	}

}
