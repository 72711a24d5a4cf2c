/*
 * This model holds the ordered list of chat item views, created from SingleChat records through
 * ChatItemViewFactory. setMsgList rebuilds the whole list, carrying clickAble and isAutoReply over
 * from existing left text items to matching messages. insertItem and updateSingleChatResort place
 * items by time, using id as the tie-breaker. Lookups by id or file id are linear scans.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import com.ixvitro.bossmailQNew.activity.chat.itemview.AbsChatItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatImageItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatItemViewFactory;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatTextItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.IChatItem;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有聊天消息的数组
 */
public class ChatAdapterModel {

	/**
	 * The list is ordered by time only when it is filled through insertItem or resorting; addItem
	 * and appendItem simply append.
	 */
	private List<IChatItem> itemList = new ArrayList<IChatItem>();
	private ChatItemViewFactory factory;

	public ChatAdapterModel() {
		factory = ChatItemViewFactory.getInstance();
	}

	public List<IChatItem> getItemList() {
		return itemList;
	}

	public IChatItem getItem(int position) {
		return itemList.get(position);
	}

	public IChatItem getItemById(int chatId) {
		for (IChatItem item : itemList) {
			if (item.getId() == chatId) {
				return item;
			}

		}
		return null;
	}

	public int getSize() {
		return itemList.size();
	}

	public void setMsgList(List<SingleChat> singleChat, boolean isShowGroupName) {

		int j;
		int size = itemList.size();
		int num = singleChat.size();
		// Before the list is cleared, each left text item's click and auto-reply state is copied
		// onto the incoming message with the same id, so the rebuilt items keep it.
		for (int i = 0; i < size; i++) {
			IChatItem item = itemList.get(i);
			if (item.getType() == IChatItem.TYPE_TEXT_LEFT) {
				ChatTextItem textItem = (ChatTextItem) item;
				for (j = 0; j < num; j++) {
					if (textItem.getId() == singleChat.get(j).id) {
						singleChat.get(j).clickAble = textItem.clickAble;
						singleChat.get(j).isAutoReply = textItem.getChatMessage().isAutoReply;
						break;
					}
				}

			}
		}

		itemList.clear();
		// The caller's list is locked while the items are recreated from it.
		synchronized (singleChat) {
			for (SingleChat msg : singleChat) {
				addItem(msg, isShowGroupName);
			}
		}
	}

	/**
	 * 改变图片item的旋转参数
	 * 
	 * @param fileId
	 *            文件id
	 * @param rotation
	 *            角度
	 */
	public void changePicRotation(long fileId, int rotation) {
		// The scan stops at the first image item whose file matches.
		synchronized (itemList) {
			for (IChatItem item : itemList) {
				if (item.getType() != IChatItem.TYPE_IMAGE_LEFT && item.getType() != IChatItem.TYPE_IMAGE_RIGHT) {
					continue;
				}
				ChatImageItem imageItem = (ChatImageItem) item;
				if (imageItem.getFileTrans() != null && imageItem.getFileTrans().id == fileId) {
					imageItem.getFileTrans().rotation = rotation;
					break;
				}
			}
		}
	}

	public void addItem(SingleChat msg, boolean isShowGroupName) {
		IChatItem chatItem = factory.createChatItemView(msg, isShowGroupName);
		itemList.add(chatItem);
	}

	public void insertItem(SingleChat msg, boolean isShowGroupName) {
		IChatItem chatItem = factory.createChatItemView(msg, isShowGroupName);
		int pos = getItemInsertPos(chatItem);
		itemList.add(pos, chatItem);
	}

	public void appendItem(SingleChat msg, boolean isShowGroupName) {
		IChatItem chatItem = factory.createChatItemView(msg, isShowGroupName);
		itemList.add(chatItem);
	}

	/**
	 * The scan runs from the end. Example: item times [10,20,30] and a new time of 25; i=2 (30)
	 * fails, i=1 (20) returns 2. With equal times, a larger id goes after. If no item qualifies,
	 * the result is 0.
	 */
	private int getItemInsertPos(IChatItem chatItem) {
		int len = itemList.size();
		for (int i = len - 1; i >= 0; i--) {
			IChatItem temp = itemList.get(i);
			if (chatItem.getTime().getTime() > temp.getTime().getTime()) {
				return i + 1;
			}
			else if (chatItem.getTime().getTime() == temp.getTime().getTime()) {
				if (chatItem.getId() > itemList.get(i).getId()) {
					return i + 1;
				}
			}
		}
		return 0;
	}

	public void addSearchedItem(SingleChat msg) {
		IChatItem chatItem = factory.createChatSearchItemView(msg);
		// The factory may return null for messages that cannot be shown as search results, and
		// these are skipped.
		if (chatItem != null) {
			itemList.add(chatItem);
		}
	}

	public void setSearchedMsgList(List<SingleChat> singleChat) {
		itemList.clear();
		synchronized (singleChat) {
			for (SingleChat msg : singleChat) {
				addSearchedItem(msg);
			}
		}
	}

	public int getPosByChatId(int chatId) {
		int size = itemList.size();
		for (int i = 0; i < size; i++) {
			if (itemList.get(i).getId() == chatId) {
				return i;
			}
		}
		// The method returns -1 when no item has that id.
		return -1;
	}

	public IChatItem getItemByChatId(long chatId) {
		int size = itemList.size();
		for (int i = 0; i < size; i++) {
			if (itemList.get(i).getId() == chatId) {
				return itemList.get(i);
			}
		}
		return null;
	}

	public void updateSingleChatResort(long chatId) {
		// The item is removed and reinserted at the position its current time dictates, which
		// moves it after its time changes.
		IChatItem seletcedItem = getItemByChatId(chatId);
		itemList.remove(seletcedItem);
		int pos = getItemInsertPos(seletcedItem);
		itemList.add(pos, seletcedItem);
	}

	public void removeItem(IChatItem item) {
		itemList.remove(item);

	}

	public int getFileItemPosByfileId(long fileId) {
		int size = itemList.size();
		for (int i = 0; i < size; i++) {
			// Every item is cast to AbsChatItem, and the first one whose file id matches is
			// returned.
			AbsChatItem item = (AbsChatItem) itemList.get(i);
			if (item.getFileTrans() != null && fileId == item.getFileTrans().id) {
				return i;
			}
		}
		return -1;
	}
}
