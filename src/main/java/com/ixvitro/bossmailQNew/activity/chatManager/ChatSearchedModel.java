/*
 * Loads keyword search results for one conversation from the local database, one page at a time.
 * Before each count or page query the key is escaped with StringUtil.insertEscapeChar.
 * getTotalSearchedPage turns the count into a page total, and getSearchedSingleChatList stores the
 * last fetched page so that getSingleChatById can find messages in it.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import com.ixvitro.bossmailQNew.activity.ChatSearchedActivity;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.List;

/**
 * 
 * @ClassName: ChatSearchedModel
 * @Description: 聊天搜索model
 * 
 */
public class ChatSearchedModel {
	// 数据库操作
	private SingleChatDb singleChatDb;
	private BaseChatDB baseChatDB;

	// 数据变量
	private List<SingleChat> chatSearchedList; // 当前页搜索到的消息
	/**
	 * Used both as the page size of each query and as the divisor for the page total.
	 */
	public int perPageNum = 20; // 每页展示的最大个数

	// 搜索关键词
	private String key;

	// 上下文
	private ChatSearchedActivity context;

	public ChatSearchedModel(ChatSearchedActivity context, String key) {
		this.context = context;
		this.key = key;

		singleChatDb = new SingleChatDb();
		baseChatDB = new BaseChatDB();
	}

	/**
	 * 根据基本聊天Id查询基本会话信息
	 * 
	 * @param basechatId
	 */
	public BaseChat getBaseChatById(long basechatId) {
		return baseChatDB.findBaseChatById(basechatId);
	}

	/**
	 * 获取搜索消息的条数
	 * 
	 * @return
	 */
	public int getTotalSearchedRecord(long basichatId) {
		String keys = StringUtil.insertEscapeChar(key);
		return singleChatDb.getSingleChatNumByIdAndKey(basichatId, keys);
	}

	/**
	 * 获取聊天搜索总页数
	 * 
	 * @return
	 */
	public int getTotalSearchedPage(int recordCount) {
		// Rounds up: 45 records give 45/20 = 2, and since 2*20 = 40 is below 45 the result is 3;
		// 40 records give exactly 2, and 0 records give 0.
		int totalPage = recordCount / perPageNum;
		if (!(totalPage * perPageNum >= recordCount)) {
			totalPage = totalPage + 1;
		}

		return totalPage;
	}

	/**
	 * 查询当前基本聊天会话包含关键词的聊天信息列表
	 * 
	 * @param basichatId
	 * @param pageNum
	 */
	public List<SingleChat> getSearchedSingleChatList(long basichatId,
			int pageNum) {
		String keys = StringUtil.insertEscapeChar(key);
		List<SingleChat> singleChatlist = singleChatDb.findSingleChatByIdAndKey(basichatId,
				pageNum, perPageNum, keys);

		chatSearchedList = singleChatlist;

		return chatSearchedList;
	}

	/**
	 * 通过Id获取指定的SingleChat对象
	 * 
	 * @param chatId
	 */
	public SingleChat getSingleChatById(long chatId) {
		// Searches only the page stored by the last getSearchedSingleChatList call, which must run
		// first; returns null when no message there has the id.
		synchronized (chatSearchedList) {
			for (SingleChat singleChat : chatSearchedList) {
				if (singleChat.id == chatId) {
					return singleChat;
				}
			}
		}
		return null;
	}
}
