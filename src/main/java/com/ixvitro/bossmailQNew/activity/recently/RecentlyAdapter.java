/*
 * Binds the recent-chat list: a ConversationAdapterModel supplies the items, and each row shows a
 * name, time, unread badge, head picture and latest message. Chats come in through setItemList and
 * addItem, and refreshAdapter re-sorts the model before redrawing when asked. A tap on a row or
 * its head picture stores the chat's name and id in GlobalData and sends message 1 to the handler
 * passed in, leaving the page switch to whoever owns that handler.
 */
package com.ixvitro.bossmailQNew.activity.recently;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.RecentlyActivity;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationAdapterModel;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationItem;
import com.ixvitro.bossmailQNew.activity.conversation.IConversationItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;

import java.util.List;

/**
 * 	@ClassName RecentlyAdapter  
 *  @Description 最近聊天的Adapter
 */
public class RecentlyAdapter extends BaseAdapter{

	// 数据的model对象
	private ConversationAdapterModel dataModel;
	// 布局填充器
	private LayoutInflater inflater;
	// 缓存 避免重复调用findViewById
	private ViewHolder holder;	
	// 页面
	public RecentlyActivity context;
	// 激励更新的
	private Handler handler;
	// 构造函数
	public RecentlyAdapter(RecentlyActivity context, Handler hadler) {
		this.dataModel = new ConversationAdapterModel(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler = hadler;
	}

	/**
	 * 刷新页面
	 * @param needRefreshData
	 */
	public void refreshAdapter(boolean needRefreshData) {
		if (needRefreshData) {
			// Re-sorting happens only on request, so a plain redraw keeps the model's current
			// order.
			dataModel.resort();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.dataModel.getSize();
	}

	@Override
	public Object getItem(int position) {
		return this.dataModel.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the conversation, not from the position.
		return this.dataModel.getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IConversationItem conver = this.dataModel.getItem(position);
		// Every item is cast to ConversationItem, so the model must hold only that kind; any other
		// IConversationItem throws ClassCastException here.
		final ConversationItem item = (ConversationItem) conver;
		// 先关联布局
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recently_list_chat_item, null);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.converContentLayout);
			holder.head = (ImageView) convertView.findViewById(R.id.conversation_list_talk_item_head);
			holder.name = (TextView) convertView.findViewById(R.id.conversation_list_talk_item_name);
			holder.message = (TextView) convertView.findViewById(R.id.conversation_list_talk_item_message);
			holder.time = (TextView) convertView.findViewById(R.id.conversation_list_talk_item_time);
			holder.unreadNumber = (TextView) convertView.findViewById(R.id.conversation_list_talk_item_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置名称
		holder.name.setText(conver.getName());
		// 时间设置
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(item.getShowDateString());
		// 设置未读数
		if (item.getUnreadCount() <= 0) {
			holder.unreadNumber.setVisibility(View.INVISIBLE);
		} else {
			int temp = item.getUnreadCount();
			holder.unreadNumber.setVisibility(View.VISIBLE);
			holder.unreadNumber.setText((temp > 99) ? "99+"
					: "" + item.getUnreadCount());
			if (temp > 9) {
				holder.unreadNumber
						.setBackgroundResource(R.drawable.conver_number_bg2);
			} else {
				holder.unreadNumber
						.setBackgroundResource(R.drawable.conver_number_bg1);
			}
		}
		// 设置头像
		item.setHeadPicBitmap(context,holder.head);
		ConversationItem converItem = (ConversationItem) conver;
		converItem.setConverFaceRecentMessage(context, holder.message);
		// 添加监听事件
		OnAdapterClickListener onAdapterClickListener = new OnAdapterClickListener(position);
		holder.head.setOnClickListener(onAdapterClickListener);
		holder.contentLayout.setOnClickListener(onAdapterClickListener);
		return convertView;
	}

	/**
	 * 设置对话列表
	 */
	public void setItemList(List<BaseChat> recentlyItemList) {
		dataModel.setRecentlyItemList(recentlyItemList);
	}

	/**
	 * 添加一个对话
	 */
	public void addItem(BaseChat baseChat) {
		// Skips a chat the model already holds with the same id; the id is narrowed to int for the
		// lookup.
		if(dataModel.getItemById((int) baseChat.id) == null){
			this.dataModel.addRecentlyItem(baseChat);
		}
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 缓存ViewHolder
	 */ 
	private final class ViewHolder {

		public ImageView head;
		public TextView name;
		public TextView time;
		public TextView message; 
		public TextView unreadNumber;
		public RelativeLayout contentLayout;
	}
	
	/**
	 * 监听消息列表的点击
	 */
	private class OnAdapterClickListener implements View.OnClickListener{

		private int position;

		public OnAdapterClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.converContentLayout:
			case R.id.conversation_list_talk_item_head:
				ConversationItem conver = (ConversationItem) dataModel.getItem(position);
				// 发送一个执行跳转的请求
				GlobalData.repostTitleStr = conver.getName();
				GlobalData.repostChatId = conver.getId();
				// The chat's name and id travel through GlobalData rather than in the message,
				// which carries only its what code.
				handler.sendEmptyMessage(1);
				break;
			}
		}
	}
}
