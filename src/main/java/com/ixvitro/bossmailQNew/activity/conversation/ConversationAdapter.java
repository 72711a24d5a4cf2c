/*
 * Builds conversation rows from BaseChat records through ConversationFactory and binds each one
 * into a SlideView row. setItemList replaces all rows and marks the data as loaded, addItem
 * inserts or rebuilds a single row by chat id, and refreshAdapter can sort the rows before
 * notifying. Each row's check state feeds getCheckIds and deleteCheckItems, and the unread helpers
 * let the activity total the unread messages and step through the unread rows. A click on a row
 * opens its intent, a click on the head opens the head intent, and the delete button hands the
 * position to the activity.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ConversationActivity;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.custom.widget.slide.IOnSlideNotice;
import com.ixvitro.custom.widget.slide.SlideView;
import com.ixvitro.custom.widget.slide.SlideViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of the conversation list, newest first. Each row slides open to show a delete button; the
 * activity deletes the row by position.
 */
public class ConversationAdapter extends BaseAdapter {

	private ConversationActivity activity;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call.
	 */
	private ViewHolder holder;
	private List<ConversationItem> itemList = new ArrayList<ConversationItem>();
	/**
	 * Becomes true on the first setItemList, even for an empty list, and nothing here sets it
	 * back.
	 */
	private boolean isHasLoadData = false;

	public ConversationAdapter(ConversationActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	public boolean isHasLoadData() {
		return isHasLoadData;
	}

	/**
	 * Replaces the rows with those built from the list. Chats that give no row (a group chat whose
	 * group is not cached) are left out.
	 */
	public void setItemList(List<BaseChat> list) {
		// The new rows are built completely before being swapped in, so the old list is never left
		// half filled.
		List<ConversationItem> newList = new ArrayList<ConversationItem>();
		for (BaseChat bc : list) {
			ConversationItem item = createItem(bc);
			if (item != null) {
				newList.add(item);
			}
		}
		itemList = newList;
		isHasLoadData = true;
	}

	/**
	 * Adds the chat's row, or builds its row anew when it has one: rows build their text once.
	 */
	public void addItem(BaseChat baseChat) {
		if (baseChat == null) {
			return;
		}
		// The row is built before the search, so a chat that gives no row leaves any existing row
		// with the same id untouched.
		ConversationItem item = createItem(baseChat);
		for (int i = 0; i < itemList.size(); i++) {
			if (itemList.get(i).getId() == baseChat.id) {
				if (item != null) {
					itemList.set(i, item);
				}
				return;
			}
		}
		if (item != null) {
			// A new row goes to the end; refreshAdapter(true) moves it to its place by time.
			itemList.add(item);
		}
	}

	private ConversationItem createItem(BaseChat bc) {
		AbsConversation conversation = ConversationFactory.createConversationByBasechat(bc);
		return ConversationFactory.createConversationItem(conversation);
	}

	/**
	 * @param isCalc true to sort the rows again, newest first
	 */
	public void refreshAdapter(boolean isCalc) {
		if (isCalc) {
			Collections.sort(itemList, new Comparator<ConversationItem>() {
				@Override
				public int compare(ConversationItem lhs, ConversationItem rhs) {
					// Swapping the arguments gives descending time; for example, times 200 and 100
					// put the row with 200 first.
					return Long.compare(rhs.getTime(), lhs.getTime());
				}
			});
		}
		notifyDataSetChanged();
	}

	public void setItemCheckedByPos(int position, boolean checked) {
		// The position must be a valid index into the current rows.
		itemList.get(position).setChecked(checked);
	}

	public List<Long> getCheckIds() {
		List<Long> ids = new ArrayList<Long>();
		for (ConversationItem item : itemList) {
			if (item.isChecked()) {
				ids.add(item.getId());
			}
		}
		return ids;
	}

	/**
	 * Removing through the iterator lets the list shrink during the walk; nothing notifies here,
	 * so refreshAdapter must follow.
	 */
	public void deleteCheckItems() {
		Iterator<ConversationItem> iterator = itemList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isChecked()) {
				iterator.remove();
			}
		}
	}

	/**
	 * @return the first position after pos whose row has unread messages, or -1
	 */
	public int getNextUnreadPos(int pos) {
		// The search starts after pos, so -1 searches from the first row; for example, unread
		// counts 0, 3, 0, 2 with pos 1 give 3.
		for (int i = pos + 1; i < itemList.size(); i++) {
			if (itemList.get(i).getUnreadCount() > 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the first position whose row has unread messages, or -1
	 */
	public int getFirstPos() {
		return getNextUnreadPos(-1);
	}

	/**
	 * @return the unread messages of all rows
	 */
	public int getUnreadCount() {
		int count = 0;
		for (ConversationItem item : itemList) {
			count += item.getUnreadCount();
		}
		return count;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return itemList.get(position).getId();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The slide notice goes out on every refresh, including the refresh from refreshAdapter.
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationItem item = itemList.get(position);
		if (convertView == null) {
			// The row itself is the slide layout; the chat item layout is inflated separately and
			// set as the SlideView's content, and only then are the other views looked up across
			// the whole row.
			convertView = inflater.inflate(R.layout.item_slideview_layout2, null);
			holder = new ViewHolder();
			View v = inflater.inflate(R.layout.conversation_list_chat_item, null);
			holder.itemSV = (SlideView) convertView.findViewById(R.id.custom_mem_manager_sv);
			holder.itemSV.setContentView(v);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.converContentLayout);
			holder.head = (ImageView) convertView.findViewById(R.id.conversation_list_talk_item_head);
			holder.name = (TextView) convertView.findViewById(R.id.conversation_list_talk_item_name);
			holder.message = (TextView) convertView.findViewById(R.id.conversation_list_talk_item_message);
			holder.time = (TextView) convertView.findViewById(R.id.conversation_list_talk_item_time);
			holder.unreadNumber = (TextView) convertView.findViewById(R.id.conversation_list_talk_item_number);
			holder.delBtn = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(item.getName());
		holder.time.setText(item.getShowDateString());
		int unread = item.getUnreadCount();
		// Zero or negative counts hide the badge but keep its space.
		if (unread <= 0) {
			holder.unreadNumber.setVisibility(View.INVISIBLE);
		} else {
			// Counts above 99 show "99+"; two or more characters get the wider background.
			holder.unreadNumber.setVisibility(View.VISIBLE);
			// For example, 7 shows "7" on bg1, 42 shows "42" on bg2, and 150 shows "99+" on bg2.
			holder.unreadNumber.setText(unread > 99 ? "99+" : "" + unread);
			if (unread > 9) {
				holder.unreadNumber.setBackgroundResource(R.drawable.conver_number_bg2);
			} else {
				holder.unreadNumber.setBackgroundResource(R.drawable.conver_number_bg1);
			}
		}
		item.setHeadPicBitmap(activity, holder.head);
		item.setConverFaceRecentMessage(activity, holder.message);

		// Each bind makes a new listener holding the current position, so a recycled row acts on
		// the position it now shows.
		OnAdapterClickListener listener = new OnAdapterClickListener(position);
		holder.contentLayout.setOnClickListener(listener);
		holder.head.setOnClickListener(listener);
		holder.delBtn.setOnClickListener(listener);
		// A single touch listener is shared by the row's content and its delete button.
		SlideViewTouchListener onTouchListener = new SlideViewTouchListener();
		holder.contentLayout.setOnTouchListener(onTouchListener);
		holder.delBtn.setOnTouchListener(onTouchListener);
		return convertView;
	}

	private class OnAdapterClickListener implements View.OnClickListener {

		private int position;

		public OnAdapterClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.delete:
					// The activity receives a position, not the item, so the rows must not change
					// between binding and the click.
					activity.doDelItem(position);
					break;
				case R.id.converContentLayout: {
					// Some rows give no intent (e.g. a person no longer cached); nothing opens then.
					Intent intent = itemList.get(position).getItemIntent(activity);
					if (intent != null) {
						activity.startActivity(intent);
					}
					break;
				}
				case R.id.conversation_list_talk_item_head: {
					Intent intent = itemList.get(position).getHeadPicIntent(activity);
					if (intent != null) {
						activity.startActivity(intent);
					}
					break;
				}
			}
		}
	}

	private final class ViewHolder {
		public SlideView itemSV;
		public RelativeLayout contentLayout;
		public ImageView head;
		public TextView name;
		public TextView time;
		public TextView message;
		public TextView unreadNumber;
		public Button delBtn;
	}
}
