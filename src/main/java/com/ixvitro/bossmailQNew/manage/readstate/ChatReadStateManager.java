/*
 * Queues read-state set and sync requests for the "QServer" connection and decodes the matching
 * replies into ChatReadStateData lists for BaseChatCache.SetUnreadnum. Each reply starts with a
 * packet header read by SMessagePacket.fromBytes and then a count of state entries. Each entry
 * begins with a chat mode that selects the layout of the rest of that entry. The buffer is read in
 * sequence, so a branch that reads more or fewer fields than were sent for its mode misreads every
 * entry after it. A sync reply can raise the stored read-state update time, and that stored time
 * is what the next sync request sends.
 */
package com.ixvitro.bossmailQNew.manage.readstate;

import com.ixvitro.bossmailQNew.data.ChatReadStateData;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.ReadStateItemData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.readstate.SendChatReadStateMessage;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatReadStateManager {

	/**
	 * Chat mode codes found at the start of each state entry; they pick the field layout in
	 * executeSet and executeSync.
	 */
	public static final int TYPE_SINGLE_CHAT =1;
	public static final int TYPE_MULI_CHAT = 2;
	public static final int TYPE_GROUP_CHAT = 3;
	public static final int TYPE_FILE_SYNC = 4;
	public static final int TYPE_GROUP_FILE_SYNC = 5;
	
	public static final int TYPE_ADD_CHAT = 6;
	public static final int TYPE_EXIT_CHAT = 7;
	
	public static final int TYPE_BROAD_CHAT = 8;
	public static final int TYPE_SYSTEM_CHAT = 9;
	
	public static final int TYPE_OA_CHAT = 10;
	
	public static final int TYPE_CHECK_CHAT = 11;	//消息审核
	
	
	public static final int TYPE_VOIP_CHAT = 12;    //网络电话
	public static final int TYPE_MULI_VOIP_CHAT = 13;	//多人网络电话
	
	public static final int TYPE_BQDATALINK_FILE_PC =14;    //Bqdatalink device
	public static final int TYPE_BQDATALINK_FILE_ANDROID = 15;
	public static final int TYPE_BQDATALINK_FILE_IPHONE = 16;
	public static final int TYPE_GROUP_CHECK = 17;
	public static final int TYPE_BQDATALINK_ANDROID = 19;	 //BQDataLink
	public static final int TYPE_BQDATALINK_IPHONE = 20;	//BQDataLink
	public static final int TYPE_BQDATALINK_PC = 18;      //BQDataLink

	public ChatReadStateManager() {

	}

	
	/**
	 * Only queues the message; chatMods, ids and ch are encoded by SendChatReadStateMessage.
	 */
	public void sendStateSetRequest(int chatMods, List<Long> ids, BaseChat ch) throws IOException {
		
		SendChatReadStateMessage sendChatReadStateMessage = new SendChatReadStateMessage(chatMods, ids,ch);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(sendChatReadStateMessage);
	}
	
	
	public void sendStateSyncRequest() throws IOException {
		// This is the value executeSync raises, so a sync after a reply starts from the newest
		// time seen so far.
		long readstsatelastupdatetime = SystemSetting.getInstance().getReadStateLastUpdateTime();
			
		SMessageAck ack = new SMessageAck(readstsatelastupdatetime, CommandConstant.CMDG_MESSAGE_READ_STATE_SYNC);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(ack);
	}


	/**
	 * 接收设置状态返回
	 * 
	 * @param messageData
	 * @throws ConvertDataException 
	 */
	public void executeSet(byte[] messageData) throws ConvertDataException {
		List<ChatReadStateData> states = new ArrayList<ChatReadStateData>();
		
		DataParser dataParser = new DataParser(messageData);
		SMessagePacket smessage = new SMessagePacket();
		smessage.fromBytes(dataParser);
		
		// A count of zero leaves the list empty, so SetUnreadnum is not called.
		long state_count = dataParser.parseLong();
		for (long i = 0; i < state_count; i++) {
			int chatmode = (int) dataParser.parseLong();
			ChatReadStateData chatReadStateData = new ChatReadStateData(chatmode);
			switch (chatmode) {
			
			// In set replies the two PC data-link modes use the single chat layout: per item a
			// long createId and then a long-long sid. In sync replies these modes fall to the
			// default branch.
			case TYPE_SINGLE_CHAT:
			case TYPE_BQDATALINK_PC:
			case TYPE_BQDATALINK_FILE_PC:{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					
					ReadStateItemData item = new ReadStateItemData();
					item.createId = dataParser.parseLong();
					item.sid = dataParser.parseLongLong();
					chatReadStateData.rev_sids.add(item);
				}
				break;
			}
				// Multi chat items carry a chatId between createId and sid, three fields per item.
				case TYPE_MULI_CHAT:{
					long count = dataParser.parseLong();
					for (long j = 0; j < count; j++) {
						
						ReadStateItemData item = new ReadStateItemData();
						item.createId = dataParser.parseLong();
						item.chatId = dataParser.parseLong();
						item.sid = dataParser.parseLongLong();
						chatReadStateData.rev_sids.add(item);
					}
					break;
				}
			
			case TYPE_GROUP_CHAT:{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					
					ReadStateItemData item = new ReadStateItemData();
					item.createId = dataParser.parseLong();
					item.sid = dataParser.parseLongLong();
					chatReadStateData.rev_sids.add(item);
				}
				break;
			}
			
			case TYPE_FILE_SYNC:
			case TYPE_GROUP_FILE_SYNC:{
				// the item count is still sent, but no items follow for these modes
				dataParser.parseLong();
				break;
			}
			
			// These modes carry only a long-long sid per item, so createId and chatId stay unset.
			case TYPE_BROAD_CHAT:
			case TYPE_SYSTEM_CHAT:
			case TYPE_OA_CHAT:
			{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					
					ReadStateItemData item = new ReadStateItemData();
					item.sid = dataParser.parseLongLong();
					chatReadStateData.rev_sids.add(item);
				}
				break;
			}
				
			// Check sids go into check_rev_sids, not rev_sids, and are read without a createId.
			case TYPE_CHECK_CHAT:
			case TYPE_GROUP_CHECK:{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					chatReadStateData.check_rev_sids.add(dataParser.parseLongLong());
				}
				break;
			}
			// In set replies a VOIP mode carries one sid and no count. In sync replies the same
			// modes use the counted sid list.
			case TYPE_VOIP_CHAT:
			case TYPE_MULI_VOIP_CHAT:{
			
				chatReadStateData.rev_sid = dataParser.parseLongLong();
				break;
			}
				
			// An unknown mode consumes a single long, the same count-only layout as the file sync
			// modes. Its entry is still added, with empty lists.
			default:{
				dataParser.parseLong();
			}
			}
			
			// Entries with no items are kept as well, so the count passed on matches state_count.
			states.add(chatReadStateData);
		}
		
		if (states.size() >0) {
			BaseChatCache.SetUnreadnum(states);
		}

	}

	

	/**
	 * 接手同步状态
	 * 
	 * @param messageData
	 * @throws ConvertDataException 
	 */
	public void executeSync(byte[] messageData) throws ConvertDataException {
		List<ChatReadStateData> chatReadStateDatas = new ArrayList<ChatReadStateData>();
		
		DataParser dataParser = new DataParser(messageData);
		SMessagePacket smessage = new SMessagePacket();
		smessage.fromBytes(dataParser);
		
		// In sync replies the update time comes before the state count; set replies have no such
		// field.
		long lastupdatetime = dataParser.parseLong();
		
		// The stored time only moves forward: if 500 is stored, a reply of 400 leaves 500, and a
		// reply of 600 stores 600.
		if (lastupdatetime > SystemSetting.getInstance().getReadStateLastUpdateTime()) {
			SystemSetting.getInstance().setReadStateLastUpdateTime(lastupdatetime);
		}
		
		long state_count = dataParser.parseLong();
		for (long i = 0; i < state_count; i++) {
			int chatmode = (int) dataParser.parseLong();
			ChatReadStateData chatReadStateData = new ChatReadStateData(chatmode);
			switch (chatmode) {
			
			case TYPE_SINGLE_CHAT:{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					
					ReadStateItemData item = new ReadStateItemData();
					item.createId = dataParser.parseLong();
					item.sid = dataParser.parseLongLong();
					chatReadStateData.rev_sids.add(item);
				}
				break;
			}
			
			case TYPE_MULI_CHAT:{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					
					ReadStateItemData item = new ReadStateItemData();
					item.createId = dataParser.parseLong();
					item.chatId = dataParser.parseLong();
					item.sid = dataParser.parseLongLong();
					chatReadStateData.rev_sids.add(item);
				}
				break;
			}
			
			case TYPE_GROUP_CHAT:{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					
					ReadStateItemData item = new ReadStateItemData();
					item.createId = dataParser.parseLong();
					item.sid = dataParser.parseLongLong();
					chatReadStateData.rev_sids.add(item);
				}
				break;
			}
				
			case TYPE_FILE_SYNC:
			case TYPE_GROUP_FILE_SYNC:
				{
				// the item count is still sent, but no items follow for these modes
				dataParser.parseLong();
				break;
			}
			
			case TYPE_BROAD_CHAT:
			case TYPE_SYSTEM_CHAT:
			case TYPE_VOIP_CHAT:
			case TYPE_MULI_VOIP_CHAT:
			case TYPE_OA_CHAT:
			{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					
					ReadStateItemData item = new ReadStateItemData();
					item.sid = dataParser.parseLongLong();
					chatReadStateData.rev_sids.add(item);
				}
				break;
			}
				
			// Unlike set replies, a check chat entry in a sync reply is one sid in rev_sid with no
			// count. Group check stays a counted list in both decoders.
			case TYPE_CHECK_CHAT:{
				
				chatReadStateData.rev_sid = dataParser.parseLongLong();
				break;
			}
			case TYPE_GROUP_CHECK:{
				long count = dataParser.parseLong();
				for (long j = 0; j < count; j++) {
					chatReadStateData.check_rev_sids.add(dataParser.parseLongLong());
				}
				break;
			}
				
			default:{
				dataParser.parseLong();
				break;
				}
			}
			
			chatReadStateDatas.add(chatReadStateData);
		}
		

		if (chatReadStateDatas.size() >0) {
			BaseChatCache.SetUnreadnum(chatReadStateDatas);
		}
		
		

	}
}
