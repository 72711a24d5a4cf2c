/*
 * Binds a list of ConversationItem to conversation rows showing an unread marker, name, display
 * time and last-message preview. Row views are recycled through a ViewHolder kept in each view's
 * tag. The list is held by reference, so changes to it appear once the adapter is notified.
 */
package com.ixvitro.bossmailQNew.activity.convermsg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ConverMessageListActivity;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationItem;

import java.util.List;

public class ConverMessageAdapter extends BaseAdapter{
	private List<ConversationItem> itemList;
	private ConverMessageListActivity activity;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound; it is meaningful only within a single getView call.
	 */
	private ViewHolder holder;
	
	public ConverMessageAdapter(List<ConversationItem> itemList,ConverMessageListActivity activity)
	{
		this.itemList = itemList;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		// Row ids come from each item's getId rather than from its position.
		return itemList.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationItem item = itemList.get(position);
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.conver_message_list_item, null);
			holder = new ViewHolder();
			holder.unreadIv = (ImageView)convertView.findViewById(R.id.converMsgItemUnreadIv);
			holder.nameTv = (TextView)convertView.findViewById(R.id.converMsgItemNameTv);
			holder.timeTv = (TextView)convertView.findViewById(R.id.converMsgItemTimeTv);
			holder.contentTv = (TextView)convertView.findViewById(R.id.converMsgItemContentTv);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		//只显示“新”标志
		holder.unreadIv.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
		holder.nameTv.setText(item.getName());
		holder.timeTv.setText(item.getShowDateString());
		//加载最后的消息
		item.setConverFaceRecentMessage(activity, holder.contentTv);
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView unreadIv;
		public TextView nameTv,timeTv,contentTv;
	}

}
