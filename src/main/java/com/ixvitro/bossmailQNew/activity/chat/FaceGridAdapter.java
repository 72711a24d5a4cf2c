/*
 * Adapter for one page of system faces given as an array of drawable resource ids. Each cell shows
 * images[position] over the skin's click selector, except every 17th position after 0, which shows
 * the skin's delete button over the face background colour. Cells are inflated once and reused
 * through the tag on each view.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.skin.SkinManager;

/**
 * @description 系统表情每页表格适配器
 */
public class FaceGridAdapter extends BaseAdapter {

	private int[] images;
	
	private Context context;
	private LayoutInflater inflate;
	/**
	 * A single field reused by each getView call, pointing at the holder of the cell being bound.
	 */
	private ViewHolder holder;
  
	public class ViewHolder
	{
		ImageView image;
	}
	public FaceGridAdapter(int[] images,Context context)
	{
		this.images = images;
		this.context = context;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflate.inflate(R.layout.chat_face_grid_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.chatFaceIv);
            convertView.setTag(holder);
		}else {
            holder = (ViewHolder) convertView.getTag();
        }
		// Positions 17, 34 and so on show the delete button and their array entry is not drawn;
		// position 0 is always a face.
		if (position % 17 == 0 && position != 0) {
			holder.image.setImageResource(SkinManager.getInstance().getiSkin().getChatFaceDeleteBtnBg());
			holder.image.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
		} else {
			holder.image.setImageResource(images[position]);
			holder.image.setBackgroundResource(SkinManager.getInstance().getiSkin().getChatFaceClickSelector());
		}

		return convertView;
	}
}
