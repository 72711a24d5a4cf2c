/*
 * Grid adapter for the chat screen's add-media panel. It pairs each title in names with the icon
 * resource at the same index. getCount checks the activity's current chat type to decide whether
 * the last entry appears. getView binds cells reused through a tag-held container, and items and
 * ids are simply positions.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;

public class MediaAddGridAdapter extends BaseAdapter {

    private String[] mColumnNames;//标题
    private Integer[] icons;// 图标
    private ChatActivity mContext;
 
    /**
     * names and icons must be index-aligned, with icons at least as long as names, since getView
     * reads both arrays at the same position.
     */
    public MediaAddGridAdapter(ChatActivity mcontext, String[] names,Integer[] icons) {//构造方法
        mContext = mcontext;
        this.mColumnNames = names;
        this.icons=icons;
    }
 
    public int getCount() {
    	// Outside a single chat (type 1) the last entry is hidden, so five names show four cells. With no
    	// model yet, all entries are shown.
    	if(mContext.getModel() != null && mContext.getModel().getBaseChat().type != 1){
    		return mColumnNames.length-1;
    	}else{
    		return mColumnNames.length;
    	}
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewContainer vc;
		View v = null;
		// A new cell is inflated once and its two children are cached in a ViewContainer tag; a
		// recycled cell reuses that container.
		if (convertView == null) {

			// 初始化View
			v = LayoutInflater.from(mContext).inflate(R.layout.media_add_info_row_item, null);
			vc = new ViewContainer();
			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			vc.setIv(iv);
			TextView tv = (TextView) v.findViewById(R.id.name);
			vc.setTv(tv);

			v.setTag(vc);
		} else {
			v = convertView;
			vc = (ViewContainer) v.getTag();
		}

		// 设置标题和图标
		vc.iv.setImageResource(icons[position]);
		vc.tv.setText(mColumnNames[position]);
		return v;
	}
    private class ViewContainer {
		public ImageView iv;
		public TextView tv;

		public TextView getTv() {
			return tv;
		}

		public void setTv(TextView tv) {
			this.tv = tv;
		}

		public ImageView getIv() {
			return iv;
		}

		public void setIv(ImageView iv) {
			this.iv = iv;
		}
	
		
	}

 
}
