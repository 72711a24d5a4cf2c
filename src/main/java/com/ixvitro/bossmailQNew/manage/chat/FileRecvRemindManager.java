/*
 * Turns a "file received" receipt from a contact into a tip line in the single chat with that
 * person. execute handles a standalone packet, and executeLogic handles one embedded in a larger
 * parser stream. Both entry points ignore senders missing from PersonCache. saveReceiptRemindMsg
 * builds a BaseChatMessage and passes it to saveMessage. saveMessage inserts a SingleChat row,
 * updates the BaseChat and chat-manager caches, notifies the chat when the message is live, and
 * then the ring step from MessageManager runs.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.socket.data.chat.SMessageFileRecvRemind;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileRecvRemindManager extends MessageManager {

	@Override
	public void execute(byte[] data, boolean isOffline) throws ConvertDataException {
		SMessageFileRecvRemind message = new SMessageFileRecvRemind();
		message.convertFromByte(data);
		// Unknown senders are dropped. The text joins the name hint, the computer phrase when
		// mRecvType is 0 or the mobile phrase for any other value, the remind hint, the quoted
		// file name and the formatted size. The read flag is passed as false, so these receipts
		// count as unread.
		if (PersonCache.getPersonById(message.mFromId) != null) {
			saveReceiptRemindMsg(message, false, isOffline, GlobalData.globalContext.getString(R.string.file_recv_remind_name_hint)
					+ (message.mRecvType == 0 ? "在电脑端" : "在移动端")
					+ GlobalData.globalContext.getString(R.string.file_recv_remind_hint) 
					+ " “" + message.mFileName + "” (" + DataUtil.getShowFileSizeString(message.mFileSize) + ")");
		}
	}

	@Override
	public BaseChat sendRequest(SendPacket sp) throws IOException {
		return null;
	}

	@Override
	public BaseChat executeLogic(DataParser dp, boolean isOffline, long sendSid,
			long sendTime, long recvSid, boolean isServerAck) throws ConvertDataException {
		// The four header fields are read and discarded in this order, so that the parser sits on
		// the remind body before convertFromByte reads it.
		dp.parseShortLH();
		dp.parseShort();
		dp.parseLong();
		dp.parseLong();
		
		SMessageFileRecvRemind message = new SMessageFileRecvRemind();
		message.convertFromByte(dp);
		if (PersonCache.getPersonById(message.mFromId) != null) {
			// Unlike execute, this text has no name hint or device phrase, and it is marked read
			// only when isServerAck is true.
			return saveReceiptRemindMsg(message, isServerAck, isOffline, GlobalData.globalContext.getString(R.string.file_recv_remind_hint) + " “" + message.mFileName 
					+ "” (" + DataUtil.getShowFileSizeString(message.mFileSize) + ")");
		}
		// Null tells the caller nothing was saved because the sender is not in PersonCache.
		return null;
	}
	
	public BaseChat saveReceiptRemindMsg(SMessageFileRecvRemind message, boolean isServerAck, boolean isOffline, String showContent) {
		
		// The contact who received the file becomes the sender of the tip, and the current account
		// becomes the partner.
		int recvPersonId = (int)message.mFromId;
		String partner = "" + GlobalData.currentAccount.person.personId;
		
		BaseChatMessage baseChatMsg = new BaseChatMessage(1, recvPersonId, partner, 1, showContent,
				new ArrayList<FileTranslation>(), message.mSendTime, false, recvPersonId, 0, "", message.mSid, 0);
		baseChatMsg.setTipText(true);
		baseChatMsg.setOffline(isOffline);
		// The read flag follows isServerAck, which in turn sets unReadNum and the notify call in
		// saveMessage.
		baseChatMsg.setRead(isServerAck);
		BaseChat baseChat = saveMessage(baseChatMsg, false);
		ringAfterSaveMessage(baseChatMsg, baseChat, false, isServerAck, isOffline, false);
		return baseChat;
	}

	@Override
	public BaseChat saveMessage(BaseChatMessage baseChatMsg, boolean isSendToMyself) {
	
		short type = (short)baseChatMsg.getMsgType();
		String content = baseChatMsg.getContent();
		String partner = baseChatMsg.getRecvIds();
		
		BaseChat baseChat = new BaseChat();
		baseChat.type = type;
		baseChat.lastUpdateTime = baseChatMsg.getSendTime();
		baseChat.logTime = baseChatMsg.getSendTime();
		baseChat.unReadNum = ((!isSendToMyself && !baseChatMsg.isRead()) ? 1 : 0);
		baseChat.chatId = baseChatMsg.getChatId();
		baseChat.partner = partner;
		baseChat.currentPartner = partner;
		baseChat.createId = baseChatMsg.getSendPersonId();
		
		// Message types 4, 7, 8 and 9 skip the person check. For other types, an unknown sender
		// gets a placeholder Person, and a known one with deptId -1 triggers a detail request
		// whose IOException is printed and ignored.
		if (type != 4
				&& type != 8
				&& type != 7
				&& type != 9) {
			
			if (PersonCache.getPersonById(baseChat.createId) == null) {
				// 没有找到，插入一条Person记录
				PersonCache.insertEmptyNewPersonById(baseChat.createId, 0, "");
			
			} else if (PersonCache.getPersonById(baseChat.createId).deptId == -1) {
				// 已经存在该联系人，但是未下载详细信息
				ContactSingleManager contactSingleManager = new ContactSingleManager();
				try {
					contactSingleManager.sendRequest(baseChat.createId);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		SingleChatDb singleChatDb = new SingleChatDb();
		List<SingleChat> singleChatList = new ArrayList<SingleChat>();
		
		// For a self-sent message, partner must hold a numeric id, because Integer.valueOf throws
		// NumberFormatException otherwise.
		if (!isSendToMyself) {
			baseChat.lastPersonInfo = baseChatMsg.getSendPersonId();
		} else {
			
			baseChat.lastPersonInfo = Integer.valueOf(partner).intValue();
		}
		
		// Type and chat type are both 0. The tip flag and sids are copied from the message right
		// after, because initSingleChat sets both sids to 0.
		SingleChat singleChat = initSingleChat((short) 0, (short) 0, content, baseChatMsg.getSendTime(), isSendToMyself, baseChatMsg.getSendPersonId());
		singleChat.isTipMsg = baseChatMsg.isTipText();
		singleChat.fileTrans = null;
		singleChat.callRecord = null;
		singleChat.positionInfo = null;
		singleChat.receiptRemind = null;
		singleChat.rev_sid = baseChatMsg.getRevSid();
		singleChat.send_sid = baseChatMsg.getSendSid();
		
		// The conversation subject comes from the SingleChat's display text rather than the raw
		// content.
		baseChat.subject = singleChat.getShowContent();
		
		// The id returned by the insert is written back into the message as its mid.
		long sid = singleChatDb.insertSingleChat(baseChat, singleChat, isSendToMyself);
		baseChatMsg.setMid(sid);
		singleChatList.add(singleChat);
		
		int baseChatType = singleChat.chatType;
		
		BaseChat retBaseChat = BaseChatCache.updateBaseChatList(baseChat, isSendToMyself);
		ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
		ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
		
		// Listeners hear of the message only when it came from someone else or has a receive sid,
		// and it is not an offline load. The main-notice update below uses the same test.
		if((isSendToMyself == false || baseChatMsg.getRevSid() != 0 ) && singleChatList.size() > 0 && !baseChatMsg.isOffline()){
			BaseChatCache.notifySingleChat(retBaseChat, singleChatList, isSendToMyself, baseChatMsg.isRead());
		}
		
        if((isSendToMyself == false || baseChatMsg.getRevSid() != 0 ) && BaseChatCache.iMainNotice != null && singleChatList.size() > 0 && !baseChatMsg.isOffline()) {
        	BaseChatCache.iMainNotice.update(true);
        }
		
		return retBaseChat;
	}
	
	/**
	 * Builds an unsaved SingleChat with baseChatId 0, an empty style and state set to the
	 * sendsuccess value inherited from MessageManager.
	 */
	private SingleChat initSingleChat(short type, short chatType, String content, long sendTime, boolean isRead, long sender) {
		
        SingleChat singleChat =  new SingleChat();
        
		singleChat.rev_sid = 0;
		singleChat.send_sid = 0;
		singleChat.type = type;
		singleChat.chatType = chatType;
		singleChat.baseChatId = 0;
		singleChat.content = content;
		singleChat.logTime = sendTime;
		singleChat.state = sendsuccess;//发送成功
		singleChat.style = "";
		singleChat.sender = sender;
	
		return singleChat;
	}

}
