/*
 * Supplies cells for a photo-album grid, one ImageView per image item. setData copies the items
 * into the adapter's own list and records a personId. In getView, each item loads its own picture
 * into the cell through setBitmap, using that personId. refreshAdapter just tells the grid the
 * data changed.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feedadv.IFeedImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈相册 查看相册 gridview adapter
 */
public class FeedImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<IFeedImageItem> dataList = new ArrayList<IFeedImageItem>();
    /**
     * Reassigned on each getView call; only valid for the cell being bound.
     */
    private ViewHolder holder;
    
    private long personId;

    public FeedImageGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置展示相册的数据
     * 
     * @param dataList
     */
    public void setData(List<? extends IFeedImageItem> dataList, long personId) {
        // Clearing and then copying means later changes to the caller's list don't reach the grid
        // until setData runs again. A null argument makes addAll throw.
        this.dataList.clear();
        this.dataList.addAll(dataList);
        this.personId = personId;
    }

    /**
     * 刷新相册
     */
    public void refreshAdapter() {
        // Call this after setData so the grid redraws with the new items.
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        public ImageView iv;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feed_image_view_item, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.feed_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item fills the possibly recycled ImageView itself; the adapter only passes along the
        // stored personId.
        dataList.get(position).setBitmap(holder.iv, personId);

        return convertView;
    }
}
