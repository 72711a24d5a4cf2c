/*
 * Holds the chat list shown for one chat type, loaded from BaseChatDB or AfficheDB, and keeps it
 * current as items arrive or are removed. loadData replaces the list and marks it needed, and
 * loadMoreData appends pages to it. While the list is needed, addChatItem inserts or refreshes
 * entries of the loaded type; releaseChatList empties the list and ends that tracking. The list
 * and its flags are static, so every instance shares them, and list changes go through
 * chatListLock. Listeners are held as weak references and told of updates and removals.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.chatManager.item.BaseChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IChatManagerNotice;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.javaapi.WeakReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatManagerCache {
	private static ChatManagerCache instance;

	private static List<ChatManagerItem> chatList = new ArrayList<ChatManagerItem>();

	private static final Object chatListLock = new Object();

	/**
	 * Set by loadData and cleared by releaseChatList; while false, addChatItem ignores every item.
	 */
	private static boolean isNeedList = false; 
	private static int chatType = 1;
	private static boolean isFullData = false;

	private List<WeakReference<IChatManagerNotice>> iNoticeList = new ArrayList<WeakReference<IChatManagerNotice>>();

	private List<ChatManagerItem> addChatList = new ArrayList<ChatManagerItem>();

	public static ChatManagerCache getInstance() {
		if (instance == null) {
			instance = new ChatManagerCache();
		}
		return instance;
	}

	public void loadData(int type) {
		isNeedList = true;
		chatType = type;
		BaseChatDB baseChatDB = new BaseChatDB();
		AfficheDB afficheDB = new AfficheDB();
		// The type picks the query; a type outside 1, 2, 3, 4, 5 and 18 keeps the previous list
		// but still recomputes isFullData from it.
		synchronized (chatListLock) {
			if (type == 1) {
				chatList = baseChatDB.getLastestSingleItemByType();
			} else if (type == 2) {
				chatList = baseChatDB.getLastestMultiItemByType();
			} else if (type == 5) {
				chatList = baseChatDB.getLastestGroupItemByType();
			} else if (type == 3) {
				chatList = baseChatDB.getLastestBroadItemByType();
			} else if (type == 4) {
				chatList = baseChatDB.getLastestSystemItemByType();
			} else if (type == 18) {
				chatList = afficheDB.getLastestAfficheItemByType();
			}
			// For example 99 rows sets isFullData false and 100 rows sets it true.
			if (chatList.size() < 100) {
				isFullData = false;
			} else {
				isFullData = true;
			}
		}
	}

	public void loadMoreData(int type, long lt, int count) {
		// addChatList is cleared and then replaced, so an unknown type leaves it empty and
		// getAddChatList returns only the latest page.
		addChatList.clear();
		BaseChatDB baseChatDB = new BaseChatDB();
		AfficheDB afficheDB = new AfficheDB();
		switch (type) {
		case 1:
			addChatList = baseChatDB.getCountSingleItem(lt, count);
			break;
		case 5:
			addChatList = baseChatDB.getCountGroupItem(lt, count);
			break;
		case 2:
			addChatList = baseChatDB.getCountMultiItem(lt, count);
			break;
		case 4:
			addChatList = baseChatDB.getCountSystemItem(lt, count);
			break;
		case 3:
			addChatList = baseChatDB.getCountBroadItem(lt, count);
			break;
		case 18:
			addChatList = afficheDB.getCountAfficheItem(lt, count);
			break;
		default:
			break;
		}
		synchronized (chatListLock) {
			chatList.addAll(addChatList);
		}
		// With count 20, a page of 12 rows sets isFullData false, while 20 rows sets it true.
		if (addChatList.size() < count) {
			isFullData = false;
		} else {
			isFullData = true;
		}
	}

	public List<ChatManagerItem> getChatList() {
		return chatList;
	}

	public boolean getIsFullData() {
		return isFullData;
	}

	public List<ChatManagerItem> getAddChatList() {
		return addChatList;
	}

	public void addChatItem(ChatManagerItem chat) {
		if (chat == null) {
			return;
		}
		if (!isNeedList || chat.getType() != chatType) {
			return;
		}
		boolean hasChat = false;
		synchronized (chatListLock) {
			for (ChatManagerItem cc : chatList) {
				if (cc.getId() == chat.getId()) {
					hasChat = true;
					break;
				}
			}
			// A new id goes in at index 1, leaving the first entry in place: [A, B] plus C becomes
			// [A, C, B]. An id already listed is refreshed from the database only for types 1, 5
			// and 2; an empty list just takes the item.
			if (chatList != null && chatList.size() > 0) {
				if (!hasChat) {
					chatList.add(1, chat);
				} else {
					if (chat.getType() == 1
							|| chat.getType() == 5
							|| chat.getType() == 2) {
						changeTimeAndSubject(chat.getId());
					}
				}
			} else {
				chatList.add(chat);
			}
		}
	}

	/**
	 * Called from addChatItem with chatListLock already held. It casts the matching entry to
	 * BaseChatManagerItem and copies currentPartner, partner, createId, subject and lastUpdateTime
	 * from the stored row; if no row is found the entry is left as is.
	 */
	private void changeTimeAndSubject(long id) {
		BaseChatDB baseChatDB = new BaseChatDB();
		BaseChat bc = baseChatDB.findBaseChatById(id);
		if (bc == null) {
			return;
		}
		if (chatList != null && chatList.size() > 0) {
			for (int i=0;i<chatList.size();i++) {
				if (chatList.get(i).getId() == id) {
					((BaseChatManagerItem)chatList.get(i)).getBaseChat().currentPartner = bc.currentPartner;
					((BaseChatManagerItem)chatList.get(i)).getBaseChat().partner = bc.partner;
					((BaseChatManagerItem)chatList.get(i)).getBaseChat().createId = bc.createId;
					((BaseChatManagerItem)chatList.get(i)).getBaseChat().subject = bc.subject;
					((BaseChatManagerItem)chatList.get(i)).getBaseChat().lastUpdateTime = bc.lastUpdateTime;
					break;
				}
			}
		}
	}

	public void removeItems(long chatId) {
		synchronized (chatListLock) {
			if (chatList != null && chatList.size() > 0) {
				Iterator<ChatManagerItem> iterator = chatList.iterator();
				while (iterator.hasNext()) {
					ChatManagerItem chat = iterator.next();
					if (chat.getId() == chatId) {
						// The loop breaks right after removing through the list, so the iterator
						// is never advanced over a modified list, which would throw
						// ConcurrentModificationException; only the first matching id is removed.
						chatList.remove(chat);
						break;
					}
				}
			}
		}
	}

	public void releaseChatList() {
		synchronized (chatListLock) {
			chatList.clear();
		}
		addChatList.clear();
		isNeedList = false;
	}

	public void noticeUpdateChatItem(BaseChat chat) {
		if (chat == null) {
			return;
		}
		// A listener whose weak reference returns null from get is skipped.
		for (WeakReference<IChatManagerNotice> i : iNoticeList) {
			IChatManagerNotice n = i.get();
			if (n != null) {
				n.updateChatItem(chat);
			}
		}
	}

	public void noticeRemoveChatItem(BaseChat chat) {
		if (chat == null) {
			return;
		}
		for (WeakReference<IChatManagerNotice> i : iNoticeList) {
			IChatManagerNotice n = i.get();
			if (n != null) {
				n.removeChatItem(chat);
			}
		}
	}

	public void registerINotice(IChatManagerNotice i) {
		iNoticeList.add(new WeakReference<IChatManagerNotice>(i));
	}

	public void removeINotice(IChatManagerNotice i) {
		iNoticeList.remove(new WeakReference<IChatManagerNotice>(i));
	}
}
