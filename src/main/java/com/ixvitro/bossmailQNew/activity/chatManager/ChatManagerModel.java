/*
 * Base for the chat-manager screens: it keeps the items of one type read from the shared
 * ChatManagerCache, plus a search list that subclasses fill in search. getDataList returns the
 * search list while isSearch is set and the cached list otherwise, and cancelSearch switches back.
 * Loads and cache callbacks reach the screen as handler messages; subclasses supply titles, search
 * and deletion.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IChatManagerNotice;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ChatManagerModel implements IChatManagerNotice {

	protected Handler handler;
	/**
	 * Set only by refreshDataList, which reloadData, loadMoreData, removeItems and addItem call;
	 * getLastUpdateTime and deleteAllBaseChat need it set.
	 */
	protected List<ChatManagerItem> dataList;
	// 记录类型
	protected int type;
	protected Context context;
	protected boolean isSearch = false;
	protected List<ChatManagerItem> searchList;
	
	public ChatManagerModel(Handler handler, int type) {
		this.handler = handler;
		this.type = type;
		searchList = new ArrayList<ChatManagerItem>();
	}
	
	/**
	 * 设置标题，无数据显示文案／icon
	 * @param title
	 * @param emptyIcon
	 * @param emptyCnt
	 */
	public abstract void setTitleAndEmpty(TextView title, ImageView emptyIcon, TextView emptyCnt);
	
	/**
	 * 搜索
	 * @param key
	 */
	public abstract void search(String key);
	
	/**
	 * 删除选中的消息
	 * @param idList 所有删除消息的id
	 */
	public abstract void deleteBaseChatList(List<Long> idList);
	
	
	/**
	 * 注册消息管理需要的监听
	 */
	public void registINotice() {
		ChatManagerCache.getInstance().registerINotice(this);
	}

	/**
	 * 移除消息管理需要的监听
	 */
	public void removeINotice() {
		ChatManagerCache.getInstance().removeINotice(this);
	}
	
	public boolean reloadData(){
		// The cache loads before dataList is refreshed and code 3 is sent, so the handler sees the
		// new list; the result is the cache's full-data flag.
		ChatManagerCache.getInstance().loadData(type);
		refreshDataList();
		handler.sendEmptyMessage(3);
		return ChatManagerCache.getInstance().getIsFullData();
	}
	
	/**
	 * The type argument goes to the cache as given, not this model's type field; code 2 follows
	 * the refresh.
	 */
	public boolean loadMoreData(int type, long startTime, int count){
		ChatManagerCache.getInstance().loadMoreData(type, startTime, count);
		refreshDataList();
		handler.sendEmptyMessage(2);
		return ChatManagerCache.getInstance().getIsFullData();
	}
	
	public void refreshDataList(){
		dataList = ChatManagerCache.getInstance().getChatList();
	}
	
	public List<ChatManagerItem> getDataList(){
		if(isSearch){
			return searchList;
		}
		return dataList;
	}

	public void removeItems(long id) {
		ChatManagerCache.getInstance().removeItems(id);
		refreshDataList();

		// The search list is trimmed too, so an active search stops showing the item; the break
		// ends iteration before the iterator sees the changed list.
		if(null != searchList && searchList.size() > 0){
			Iterator<ChatManagerItem> iterator = searchList.iterator();
			ChatManagerItem item;
			while (iterator.hasNext()) {
				item = iterator.next();
				if (item.getId() == id) {
					searchList.remove(item);
					break;
				}
			}
		}
	}

	public void addItem(ChatManagerItem item){
		ChatManagerCache.getInstance().addChatItem(item);
		refreshDataList();
	}

	public long getLastUpdateTime(){
		if(dataList.size() > 0){
			// Returns the last item's time; an empty list falls back to the current time in
			// milliseconds.
			return dataList.get(dataList.size() - 1).getLastUpdateTime();
		}else{
			return System.currentTimeMillis();
		}
	}

	public void cancelSearch(){
		isSearch = false;
		searchList.clear();
	}
	
	public boolean getIsSearch(){
		return isSearch;
	}

	@Override
	public void updateChatItem(BaseChat baseChat) {
		Message msg = handler.obtainMessage();
		msg.obj = baseChat;
		msg.what = 301;
		msg.sendToTarget();
	}

	@Override
	public void removeChatItem(BaseChat baseChat) {
		Message msg = handler.obtainMessage();
		msg.obj = baseChat;
		msg.what = 10;
		msg.sendToTarget();
	}

	/**
	 * 更新最近的消息。
	 */
	protected void udpateRecentBaseChat(short type, BaseChatDB dbTool){
		// 更新最近联系人的信息
		BaseChat recentBC = dbTool.getRecentBaseChatByType(type);
		BaseChat baseChat = BaseChatCache.getBasechatByServerType(type);
		// With a recent conversation (id > 0) its subject is copied; otherwise the subject becomes
		// a single space and the entry leaves the cache. Either way the row is written back.
		if(null != recentBC && recentBC.id > 0){
			baseChat.subject = recentBC.subject;
		}else{
			baseChat.subject = " ";
			BaseChatCache.deleteBaseChat(baseChat.id);
		}
		dbTool.updateBaseChatById(baseChat);
	}
	
	/**
	 * 删除所有消息
	 */
	public void deleteAllBaseChat() {
		// Clears the list last taken from the cache, then deletes all chat rows in one
		// transaction; a failure is only logged.
		dataList.clear();
		BaseChatDB basechatDB = new BaseChatDB();
		basechatDB.beginTransaction();
		try {
			basechatDB.deleteAllBaseChat2();
			basechatDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			basechatDB.endTransaction();
		}
	}
}
