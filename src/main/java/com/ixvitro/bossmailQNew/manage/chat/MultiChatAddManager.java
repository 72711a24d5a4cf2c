/*
 * Handles a server notice that members were added to a multi-person chat. execute parses a
 * standalone notice header and passes its sid and time to executeLogic, which MessageSyncManager
 * also calls directly while syncing. executeLogic reads the current member list and the added ids
 * and drops ids already present. If any remain, it updates the cached chat's member string, saving
 * it only when the current account was added and otherwise storing a tip message that names the
 * new members. sendRequest is the outgoing direction: it queues an add request on "QServer" with
 * the caller's callback.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.data.AddToMultiChat;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.BaseMultiChatData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 多人聊天 成员添加通知
 * 
 */
public class MultiChatAddManager {
	private static final Logger logger = Logger
            .getLogger(MultiChatAddManager.class);
	/**
	 * Both fields are reassigned on each execute call and are read only there.
	 */
	private DataParser dp;
	private SMessagePacket smp;

	/**
	 * 发送消息请求
	 * 
	 * @param multiChatData
	 * @throws IOException
	 */
	public void sendRequest(BaseMultiChatData multiChatData) throws IOException {
		AddToMultiChat atm = new AddToMultiChat(multiChatData);
		atm.setmCallback(multiChatData.getiCallback());
		BQQueueManager.getInstance().getSendMessageList("QServer")
				.putMessage(atm);
	}

	public void execute(byte[] inputBytes, boolean isOffline)
			throws ConvertDataException {
		dp = new DataParser(inputBytes);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		long recvSid = dp.parseLongLong();
		long sendTime = dp.parseLong() * 1000;
		// Notices arriving this way are always treated as unread.
		executeLogic(dp, isOffline, recvSid, sendTime, false);
	}

	public void executeLogic(DataParser dataParser, boolean isOffline,
			long recvSid, long sendTime, boolean isRead)
			throws ConvertDataException {
		// Every field is a long. createId and chatId are narrowed to int.
		int localCreateId = (int) dataParser.parseLong();
		int localChatId = (int) dataParser.parseLong();
		int localPartnerCount = (int) dataParser.parseLong();
		// Each id is followed by a comma, for example "1,2,", and both the membership check and
		// the final concatenation rely on that trailing comma.
		StringBuilder partner = new StringBuilder("");
		for (int i = 0; i < localPartnerCount; i++) {
			partner.append(dataParser.parseLong());
			partner.append(",");
		}
		String localPartnerStr = partner.toString();

		int localAddCount = (int) dataParser.parseLong();
		// 读取的添加人员总数 已存在成员不计入 localAddCount
		int totalAddCount = localAddCount;
		StringBuilder addPartner = new StringBuilder("");
		// 判断添加人员 是否包含我
		boolean hasMe = false;
		for (int i = 0; i < totalAddCount; i++) {
			long addPerson = dataParser.parseLong();
			// Searching ",id," inside "," plus the partner string matches whole ids only. With
			// partners "12,3,", the search for ",2," fails, so 2 counts as new.
			if (("," + localPartnerStr).contains("," + addPerson + ",")) {
				localAddCount--;
				continue;
			}
			if (addPerson == GlobalData.currentAccount.person.personId) {
				hasMe = true;
			}
			addPartner.append(addPerson);
			addPartner.append(",");
		}
		String tmpPartner = addPartner.length() > 0 ? addPartner
				.substring(0, addPartner.length() - 1) : "";
		String finalPartner = partner.toString() + tmpPartner;

		// 改变会话成员 无需改变会话标题
		if (localAddCount > 0) {
			BaseChat mBaseChat = BaseChatCache.getMultiBaseChat(localCreateId,
					localChatId);
			logger.info( "createId:" + localCreateId + " chatId:" + localChatId + " partnerCount:" + localPartnerCount
					+ " partner:" + finalPartner + " addCount:" + localAddCount + " addPartner:" + tmpPartner);
			if (mBaseChat != null) {
				// Only a notice newer than the chat's maxRecvSid replaces the member string. The
				// tip message below is added regardless of sid.
				if (recvSid > mBaseChat.maxRecvSid) {
					mBaseChat.currentPartner = finalPartner;
					
					//仅在本人处理时
					if(hasMe)
					{
						// When the current account is not among those added, the new member string
						// stays in the cached object only.
						new BaseChatDB().updateBaseChatById(mBaseChat);
					}
				}
				
				if(!hasMe)
				{
					//自己不在其中 增加消息提醒
					String text = StringUtil.getPersonNameStr(tmpPartner) + GlobalData.globalContext.getString(R.string.chat_add_basechat);
					ChatMessageManager chatMessageManager = new ChatMessageManager();
					BaseChatMessage mBaseChatMessage = BaseChatMessageFactory.getInstance().createMultiBaseChatMessage(2, mBaseChat.currentPartner, text, mBaseChat);
					mBaseChatMessage.setSendTime(sendTime);
					mBaseChatMessage.setRevSid(recvSid);
					mBaseChatMessage.setRecvIds(mBaseChat.currentPartner);
					mBaseChatMessage.setOffline(isOffline);
					mBaseChatMessage.setTipText(true);
					mBaseChatMessage.setRevSid(recvSid);
					mBaseChatMessage.setSendTime(sendTime);
					mBaseChatMessage.setRead(isRead);
					BaseChat mChat= chatMessageManager.saveMessage(mBaseChatMessage,false);
					
					// 清理会话上级群ID
					CustomGroupCache.getInstance().resetCustomgroupChatId(mChat.chatId);
				}
			}

		}
	}
}
