/*
 * Handles a notice that one member left a group chat. Its fields are parsed in order: header, a
 * recvSid split into two 32-bit halves, a send time in seconds, createId, chatId and the leaving
 * id. Offline callers pass in their own recvSid and sendTime, which replace the parsed values. If
 * the current user is the one leaving, the quit success callback runs and the chat list item is
 * refreshed. If someone else leaves, the chat list item is refreshed and a tip message is saved,
 * with the leaver taken out of its recipients.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.activity.chat.QuitChatCallback;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.BaseMultiChatData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.QuitMultiChat;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

/***
 * 退出讨论组
 * 
 */
public class MultiChatQuitManager {
	private static final Logger logger = Logger.getLogger(MultiChatQuitManager.class);
	private SMessage sm;
	private DataParser dp;

	/***
	 * 退出讨论组请求
	 * */
	public void sendRequest(BaseMultiChatData data) throws IOException {

		QuitMultiChat qmChat = new QuitMultiChat(data);
		qmChat.setmCallback(data.getiCallback());
		SendMessageList.getInstance().putMessage(qmChat);
	}

	/**
	 * Passes recvSid and sendTime as 0. When isOffline is true, those zeros replace the packet's
	 * own values.
	 */
	public void execute(byte[] bytes, boolean isOffline) throws ConvertDataException {
		dp = new DataParser(bytes);
		executeLogic(dp, isOffline, 0, 0, false);

	}

	/**
	 * Passes the current time, which is used as sendTime only when isOffline is true.
	 */
	public void execute(DataParser dp, boolean isOffline) throws ConvertDataException {
		executeLogic(dp, isOffline, 0, System.currentTimeMillis(), false);
	}

	public void executeLogic(DataParser dp, boolean isOffline, long recvsid, long send_time, boolean isRead) throws ConvertDataException {
		sm = new SMessage();
		sm.fromBytes(dp);
		long high = dp.parseLong();
		long low = dp.parseLong();
		// Joins the two 32-bit halves into one 64-bit sid. For example, high 1 and low 5 give
		// 4294967301. The fields are read even in offline mode, because the parser must move past
		// them.
		long recvSid = (high << 32) & 0xFFFFFFFF00000000L | (0x00000000FFFFFFFF & low);
		if (isOffline) {
			recvSid = recvsid;
		}
		long sendTime = dp.parseLong()*1000l;
		if (isOffline) {
			sendTime = send_time;
		}
		int createId = (int) dp.parseLong();
		int chatId = (int) dp.parseLong();
		int exitID = (int) dp.parseLong();
		
		logger.info("createId:" + createId + " chatId:" + chatId + " exitID:" + exitID);
		exitBasechat(createId, chatId, exitID, recvSid, sendTime, isRead, isOffline);
	}

	private void exitBasechat(long createId, long chatId, long exitID, long recvSid, long sendTime, boolean isRead, boolean isOffline) {
		BaseChat bc;
		if (exitID == GlobalData.currentAccount.person.personId) {
			bc = BaseChatCache.getMultiBaseChat(createId, chatId);
			// Uses >=, so a notice with the same recvSid as the chat's maximum still counts as
			// current.
			if (bc != null && recvSid >= bc.maxRecvSid) {
				QuitChatCallback quitCallback = new QuitChatCallback(bc.id);
				// Runs QuitChatCallback's success handler for this chat's id with no response
				// payload.
				quitCallback.doSendSuccess(null);
				if(BaseChatCache.iMsgNotice!=null){
					BaseChatCache.iMsgNotice.noticeSelfQuitBaseChat(bc, true);
				}
				ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(bc));
				ChatManagerCache.getInstance().noticeUpdateChatItem(bc);
			}
		} else {
			bc = BaseChatCache.getMultiBaseChat(createId, chatId);
			ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(bc));
			ChatManagerCache.getInstance().noticeUpdateChatItem(bc);

			// 退出的人，则弹出系统提示消息
			if (bc != null) {
				Person quitPerson = PersonCache.getPersonNotNullById(exitID);
				ChatMessageManager cmm = new ChatMessageManager();
				// 弹消息
				BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createMultiBaseChatMessage(2,bc.currentPartner,  quitPerson.name + GlobalData.appContext.getString(R.string.chat_quit_basechat), bc);
				bcm.setRevSid(recvSid);
				bcm.setRead(isRead);
				bcm.setOffline(isOffline);
				bcm.setSendTime(sendTime);
				// The leaver is removed from the tip's recipients only when the notice is at least
				// as new as the chat state. An older notice keeps the current member list.
				if(recvSid>=bc.maxRecvSid){
					// 从收件人中去除退出的成员
					String recvStr = StringUtil.deletePersonStr(bcm.getRecvIds(), exitID);
					bcm.setRecvIds(recvStr);
				}
				bcm.setTipText(true);
				cmm.saveMessage(bcm, false);
			}

		}

	}
}
