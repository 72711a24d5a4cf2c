/*
 * Builds command 215, which asks for the read state of messages of one type. The body always
 * starts with a message count of 1 and the type; call types then carry only the first sid, while
 * other types carry a sid count and, for each sid, ids from basechat before the sid halves.
 */
package com.ixvitro.bossmailQNew.socket.data.readstate;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.socket.data.message.MessageType;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送查询阅读状态消息
 * 
 * 
 */
public class SendChatReadStateMessage extends SendPacket {
	
	private List<Long> sids=new ArrayList<Long>();
	private long type;
	private BaseChat basechat;
	
	public SendChatReadStateMessage(int type,List<Long> sids ,BaseChat basechat){		
		this.type = type;
		this.sids =sids;
		this.basechat=basechat;
		mCmd=215;
	}

	@Override
	public byte[] getBytes() throws IOException {

		SendByteBulider mSendByteBulider = new SendByteBulider();

		// 消息数
		mSendByteBulider.addNode(1L);
		// 消息类型
		mSendByteBulider.addNode(type);

		// Call types send only sids.get(0) with no count node, so the list must hold at least one
		// sid.
		if (type == MessageType.TYPE_MULTI_CALL
				|| type == MessageType.TYPE_SINGLE_CALL) {
			long to = sids.get(0);

			long sidLow = to;
			long sidHigh = to >> 32;

			mSendByteBulider.addNode3(sidLow);
			mSendByteBulider.addNode3(sidHigh);

		} else {
			// 加入SID列表
			mSendByteBulider.addNode(sids.size());
			for (long to : sids) {
				
				long sidLow = to;
				long sidHigh = to >> 32;
				
				//如果是单聊、聊天室、群聊或PC端消息
				if(type==MessageType.TYPE_SINGLE_CHAT||type==MessageType.TYPE_MULTI_CHAT||type==MessageType.TYPE_GROUP_CHAT
						||type==MessageType.TYPE_BQDATALINK_PC||type==MessageType.TYPE_BQDATALINK_FILE_PC){
					// For single, chat-room, group and PC data-link types each sid is preceded by
					// basechat.createId, so basechat must be non-null for these types.
					mSendByteBulider.addNode(basechat.createId);
				}
				//如果是聊天室
				if(type==MessageType.TYPE_MULTI_CHAT){
					// Chat-room sids also carry chatId after createId, giving createId, chatId,
					// low, high for each sid.
					mSendByteBulider.addNode(basechat.chatId);
				}
				
				mSendByteBulider.addNode3(sidLow);
				mSendByteBulider.addNode3(sidHigh);
			}

		}
		return mSendByteBulider.getBytes();
		
	}
	
}
