/*
 * Caches the picture chat records of one base chat, loaded from SingleChatDb and kept in
 * SingleChat's natural order. initData reloads only when the cache is empty or isFromDbToCache is
 * set, and it clears that flag. After that, updateSinglePicChatList merges new or changed records
 * by id. Writes lock the list, while size and getItem read it without locking.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *  SinglePicChat 缓存
 * 
 * */
public class SinglePicChatCache {

	private static final Logger logger = Logger.getLogger("");

	/** 单图聊天log的缓存集合 */
	private static List<SingleChat> singlePicChatList = new ArrayList<SingleChat>();

	public static boolean isFromDbToCache;

	public static void initData(BaseChat baseChat) {
		logger.info("initData");
		if (isInitCache() && !isFromDbToCache)
			return;

		logger.debug("initData() from db...");
		
		if(isFromDbToCache)
			isFromDbToCache = false;
		
		// When id is 0 and type is not 2, the cached base chat with the same createId and type
		// replaces it, if one exists.
		if(baseChat.id == 0 && baseChat.type != 2){
			BaseChat cacheBaseChat = BaseChatCache.getBaseChatByCreateId(baseChat.createId, baseChat.type);
			if(cacheBaseChat != null)
				baseChat = cacheBaseChat;
		}
			
		// 读取数据库
		SingleChatDb db = new SingleChatDb();
		List<SingleChat> chatList = new ArrayList<SingleChat>();
		db.beginTransaction();
		try {
			chatList = db.loadSinglePicChatByBasechat(baseChat.id);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		synchronized (singlePicChatList) {
			singlePicChatList.clear();
			singlePicChatList.addAll(chatList);
			Collections.sort(singlePicChatList);
		}
	}
	
	/**清除缓存*/
	public static void clearCache(){
		synchronized (singlePicChatList) {
			singlePicChatList.clear();
			singlePicChatList.removeAll(singlePicChatList);
		}
	}

	public static boolean isInitCache() {
		return size() > 0;
	}

	public static int size() {
		return singlePicChatList.size();
	}

	public static SingleChat getItem(int i) {
		return singlePicChatList.get(i);
	}

	/**
	 * 更新单条聊天记录：缓存中已有同id记录则更新该记录，否则添加到缓存
	 * 
	 */
	public static SingleChat updateSinglePicChatList(SingleChat chat) {
		logger.debug("updateSinglePicChatList()...");
		// While the cache is empty this returns null and caches nothing, so records merge only
		// after initData has loaded.
		if (!isInitCache())
			return null;

		logger.debug("updateSinglePicChatList() from chat...");
		synchronized (singlePicChatList) {
			SingleChat singleChat = getSinglePicChat(chat);
			ZzyUtil.printMessage("singleChat new cache:" + chat);
			ZzyUtil.printMessage("singleChat cache:" + singleChat);

			if (singleChat == null) {
				addSinglePicChat(chat);
			} else {
				singleChat.updateSelf(chat);
				// The caller gets back the cached instance, updated in place, not the object it
				// passed in.
				chat = singleChat;
			}
			Collections.sort(singlePicChatList);
		}

		return chat;
	}

	/**
	 * 添加单条聊天到缓存中
	 * 
	 */
	public static void addSinglePicChat(SingleChat singleChat) {
		synchronized (singlePicChatList) {
			// curPage holds the list size at insertion, so adding to a list of 3 gives curPage 3.
			// A later sort can move the item to another position.
			singleChat.curPage = size();
			singlePicChatList.add(singleChat);
		}
	}

	public static SingleChat getSinglePicChat(SingleChat singleChat) {
		SingleChat curChat = null;
		synchronized (singlePicChatList) {
			for (SingleChat chat : singlePicChatList) {
				if (chat.id == singleChat.id) {
					curChat = chat;
					break;
				}
			}
			return curChat;
		}
	}

    /**
     * 修改指定聊天记录图片的旋转角度
     */
	public static void changePicRotation(long fileTransId, int rotation) {
		synchronized (singlePicChatList) {
		   for (SingleChat chat : singlePicChatList) {
			   // Only the first record whose fileTrans id matches is changed. Records without a
			   // fileTrans are skipped.
			   if (chat.fileTrans != null && chat.fileTrans.id == fileTransId) {
				   chat.fileTrans.rotation = rotation;
				   break;
			   }
		   }
		}
	}
}
