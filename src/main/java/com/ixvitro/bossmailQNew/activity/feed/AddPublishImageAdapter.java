/*
 * Holds the bitmaps picked for a new feed post, up to MAX_IMAGE_COUNT. It shows them as cells
 * followed by an add-picture cell while there is room.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;

import java.util.ArrayList;
import java.util.List;

public class AddPublishImageAdapter extends BaseAdapter {
	public static final int MAX_IMAGE_COUNT = 9;
	
	private LayoutInflater inflater;
	private List<Bitmap> dataList = new ArrayList<Bitmap>();
	
	private ViewHolder holder;
	
	public AddPublishImageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No cells at all with no images, exactly 9 when full, otherwise the images plus one add
		// cell. For example, 3 images give 4 cells, with the add cell at position 3.
		if(dataList.size()==0)
			return 0;
		
		if(dataList.size() == MAX_IMAGE_COUNT)
			return dataList.size();
		
		return dataList.size() + 1;
	}
	
	public int getImageCount(){
		return dataList.size();
	}
	
	/**
	 * Unlike delItem, this does not call notifyDataSetChanged, so the view changes only after
	 * refreshAdapter.
	 */
	public void addItem(Bitmap bitmap){
		dataList.add(bitmap);
	}
	
	public void delItem(int index){
		dataList.remove(index);
		refreshAdapter();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no bitmap behind it.
		if(dataList.size() < MAX_IMAGE_COUNT && position == dataList.size() )
			return null;
		else
			return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.feed_add_image_view_item, null);
			holder.iv = (ImageView)convertView.findViewById(R.id.feed_image_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Applies the same test as getItem to choose between the add-button drawable and the
		// stored bitmap.
		if(dataList.size() < MAX_IMAGE_COUNT && position == dataList.size())
			holder.iv.setImageResource(R.drawable.publish_feed_add_pic_btn);
		else
			holder.iv.setImageBitmap(dataList.get(position));
		
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView iv;
	}
}
