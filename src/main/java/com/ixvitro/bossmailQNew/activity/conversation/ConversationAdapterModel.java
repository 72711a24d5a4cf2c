package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the rows of the recent-chat list. Rows come from ConversationFactory.createRecentlyItem,
 * so chats of types that give no recent item are left out.
 */
public class ConversationAdapterModel {

	private List<IConversationItem> itemList = new ArrayList<IConversationItem>();

	public ConversationAdapterModel(Context context) {
	}

	public int getSize() {
		return itemList.size();
	}

	public IConversationItem getItem(int position) {
		return itemList.get(position);
	}

	/**
	 * Returns null when no row has the id.
	 */
	public IConversationItem getItemById(int itemId) {
		for (IConversationItem item : itemList) {
			if (item.getId() == itemId) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Replaces the rows with those built from the list.
	 */
	public void setRecentlyItemList(List<BaseChat> list) {
		itemList = new ArrayList<IConversationItem>();
		for (BaseChat bc : list) {
			addRecentlyItem(bc);
		}
	}

	public void addRecentlyItem(BaseChat baseChat) {
		ConversationItem item = ConversationFactory.getInstance().createRecentlyItem(baseChat);
		if (item != null) {
			itemList.add(item);
		}
	}

	/**
	 * Newest first, by the time of the last update.
	 */
	public void resort() {
		Collections.sort(itemList, new Comparator<IConversationItem>() {
			@Override
			public int compare(IConversationItem lhs, IConversationItem rhs) {
				return Long.compare(((ConversationItem) rhs).getTime(), ((ConversationItem) lhs).getTime());
			}
		});
	}
}
