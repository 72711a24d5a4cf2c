/*
 * Fetches team picture messages from the server and stores them as chat records. sendRequest
 * queues a select command on the "QServer" send list, carrying the last stored team update time.
 * execute parses the reply: a packet header, a count, then that many picture messages.
 * saveSinglePicMsgList writes them in one database transaction under the team BaseChat, moves the
 * stored update time forward, then signals the main notice and every registered listener. The
 * static listener list is shared by all instances, and each access to it locks on the list itself.
 */
package com.ixvitro.bossmailQNew.manage.bqteam;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.ChatMessage;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SinglePicMessage;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.model.singlepicmsg.SinglePicMsg;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BQTeamManager {
	
	/**
	 * Static, so listeners registered through any instance are notified by all of them; every read
	 * or write here synchronizes on this list.
	 */
	private static List<ITeamMsgListener> listeners = new ArrayList<ITeamMsgListener>();
	
	private static Logger logger = Logger.getLogger("");
	
	public BQTeamManager() {
		
	}
	
	/**
	 * The stored time tells the server where to resume, and it only moves forward after a
	 * successful save in saveSinglePicMsgList.
	 */
	public void sendRequest() throws IOException {
		long time = SystemSetting.getInstance().getUpdateTime(GlobalConstant.SP_BQTEAM_MESSAGE_UPDATE_TIME);
		SMessageAck bqTeamMsgAckCmd = new SMessageAck(time, CommandConstant.CMDG_BQTEAM_SELECT);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(bqTeamMsgAckCmd);
	}
	
	public void execute(byte [] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		
		SMessagePacket smp = new SMessagePacket();
		// The header has to be consumed first, so that the parser's offset sits on the message
		// count that follows it.
		smp.fromBytes(dp);
		
		// The count is read as a long and narrowed to int; a count of zero leaves the list empty.
		int count = (int)dp.parseLong();
		List<SinglePicMsg> singlePicMsgList = new ArrayList<SinglePicMsg>(count);
		
		for (int i = 0; i < count; i++) {
			SinglePicMessage singlePicMessage = new SinglePicMessage();
			singlePicMessage.convertByDp(dp);
			singlePicMsgList.add(new SinglePicMsg(singlePicMessage));
		}
		

		logger.info("BQTeamManager->execute:" + singlePicMsgList);
		
		// An empty reply opens no transaction and sends no notifications.
		if (singlePicMsgList.size() > 0) {
			saveSinglePicMsgList(singlePicMsgList);
		}
	}
	
	public void saveSinglePicMsgList(List<SinglePicMsg> singlePicMsgList) {
		
		List<SingleChat> singleChatList = new ArrayList<SingleChat>();
		// One team BaseChat is looked up once and passed to every insert, so all messages in the
		// batch land in the same conversation.
		BaseChat baseChat = BaseChatCache.getBasechatByLocalType(ChatMessage.LOCAL_TYPE_BQTEAM);
		
		SingleChatDb singleChatDb = new SingleChatDb();
		singleChatDb.beginTransaction();
		try {
			// Starts at 0, so any positive update time replaces it. For update times 5500 and
			// 12300, the maximum is 12300.
			long maxUpdateTime = 0;
			for (SinglePicMsg singlePicMsg : singlePicMsgList) {
				SingleChat singleChat = new SingleChat();
				singleChat.initWithSinglePicMsg(singlePicMsg);
				singleChatDb.insertPicSingleChat(singleChat, baseChat);
				singleChatList.add(singleChat);
				if (singlePicMsg.getUpdateTime() > maxUpdateTime) {
					maxUpdateTime = singlePicMsg.getUpdateTime();
				}
			}
			// 添加BaseChat的缓存
			BaseChatCache.addToCacheBaseChat(baseChat);
			
			// The settings update below runs after the transaction is marked successful; an
			// exception there still reaches the catch, which returns before any notification.
			singleChatDb.setTransactionSuccessful();
			
			// Integer division truncates, so 12300 becomes 12. The stored time is only replaced
			// when this value is larger, so it never moves backwards.
			long rectifiedTime = maxUpdateTime / 1000;
			if (rectifiedTime > SystemSetting.getInstance().getUpdateTime(GlobalConstant.SP_BQTEAM_MESSAGE_UPDATE_TIME)) {
				SystemSetting.getInstance().setUpdateTime(rectifiedTime, GlobalConstant.SP_BQTEAM_MESSAGE_UPDATE_TIME);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the method returns here, skipping both notifications, while the
			// finally block still ends the transaction.
			return;
		} finally {
			singleChatDb.endTransaction();
		}
		
		// iMainNotice is a static hook that may be unset, hence the null check.
		if (BaseChatCache.iMainNotice != null) {
			BaseChatCache.iMainNotice.update(true);
		}
		// Listeners get no time or payload, only the signal that new team messages were saved.
		notifyNewMsg(0L, null);
	}
	
	public static void clear() {
		synchronized (listeners) {
			listeners.clear();
		}
	}
	
	/**
	 * Tells every registered listener (the conversation list) that team messages arrived. Runs on
	 * the thread that saved them, over a copy, so a listener may unregister meanwhile.
	 */
	public static void notifyNewMsg(long time, Object obj) {
		List<ITeamMsgListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<ITeamMsgListener>(listeners);
		}
		for (ITeamMsgListener listener : copy) {
			listener.notifyNewMsg(time, obj);
		}
	}
	
	/**
	 * contains uses equals, so registering the same listener twice leaves a single entry and it is
	 * notified once.
	 */
	public static void registerListener(ITeamMsgListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * Removing a listener that is not registered does nothing.
	 */
	public static void removeListener(ITeamMsgListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
