/*
 * Handles the server's reply to a chat message this client sent. The server-side sid is always
 * recorded against the local send sid. A nonzero ack code marks that local record as failed and
 * reports it to the owning conversation through BaseChatCache.notifyMsgSendState.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.socket.data.chat.SMessageSendAck;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import org.apache.log4j.Logger;

public class ChatMsgSendManager {
	
	protected Logger logger = Logger.getLogger("");
	public void executeSendAck(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		
		SMessageSendAck sendAckPacket = new SMessageSendAck();
		sendAckPacket.convertByDp(dp);
		
		SingleChatDb singleChatDb = new SingleChatDb();
		// Runs before the ack code is checked, so the receive sid is stored whether the send
		// succeeded or not.
		singleChatDb.updateRecvSidBySendSid(sendAckPacket.mSendSid, sendAckPacket.mRecvSid);
		logger.info("SMessageSendAck = " + sendAckPacket);
		// Any nonzero mAck counts as failure; 0 is the only success value.
		if (sendAckPacket.mAck != 0) {
			// 发送失败
			// 更改聊天记录的状态为失败状态
			singleChatDb.updateFailureChatBySendSid(sendAckPacket.mSendSid);
			// Read back after the failure update, so the SingleChat passed on already carries the
			// failed state. It is null if no local row has this send sid, and then nobody is
			// notified.
			SingleChat singleChat = singleChatDb.findSingleChatBySendSid(sendAckPacket.mSendSid);
			if (singleChat != null) {
				BaseChatCache.notifyMsgSendState(BaseChatCache.getBaseChatById(singleChat.baseChatId), singleChat, false);
			}
		}
		
	}
}
