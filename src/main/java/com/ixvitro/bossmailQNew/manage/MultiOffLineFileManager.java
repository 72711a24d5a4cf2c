/*
 * Sends outgoing offline-file notices to several receivers and turns incoming ones into saved chat
 * messages. sendRequet packs the file details into a SendOfflineFileToGroupData, wraps it in one
 * of two packet classes chosen by the chat type, and queues it on the shared SendMessageList with
 * a callback built around the caller's FileTranslation. On receipt, execute reads the packet
 * header, the receive sid and the send time. executeLogic then reads the remaining fields in
 * strict wire order and builds either a multi-person or a group BaseChatMessage. Each branch saves
 * the message through a new ChatMessageManager and then rings for it with the saved chat.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.callback.ChatFileMessageCallback;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendOfflineFileToGroupData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.bossmailQNew.socket.data.SMessageFile;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.bossmailQNew.socket.data.SendOffLineFileToGroup;
import com.ixvitro.bossmailQNew.socket.data.SendOffLineFileToGroupGroup;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiOffLineFileManager {
	/**
	 * Parser and header of the last packet given to execute; both are replaced on every call, and
	 * executeLogic works on its own dp parameter instead.
	 */
	private DataParser dp;
	private SMessagePacket smp;

	public void sendRequet(String receiverIds, long mFileSizeLow,
			String fileName, long fileId, BaseChat bc, FileTranslation ft)
			throws IOException {
		ZzyUtil.printMessage("receiverIds:" + receiverIds);
		ZzyUtil.printMessage("fileName:" + fileName);
		SendOfflineFileToGroupData sftgData = new SendOfflineFileToGroupData(
				receiverIds, bc.currentPartner, bc.createId,bc.chatId,
				fileId, mFileSizeLow, fileName);
		SendOffLineFileToGroup sftg;
		// Chat type 5 takes the group packet subclass, the same type number executeLogic gives
		// incoming group file messages; any other type uses the base class.
		if (bc.type == 5) {
			sftg = new SendOffLineFileToGroupGroup(sftgData);
		} else
			sftg = new SendOffLineFileToGroup(sftgData);
		
		// The callback holds ft, tying the queued packet to the caller's file-transfer record.
		ChatFileMessageCallback cfc = new ChatFileMessageCallback(ft);
		sftg.setmCallback(cfc);
		SendMessageList.getInstance().putMessage(sftg);

	}

	public void execute(byte[] bytes) throws ConvertDataException {
		dp = new DataParser(bytes);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		// The parser is sequential, so the receive sid must be read right after the packet header
		// and before the send time.
		long recvSid=dp.parseLongLong();
		// The wire value is multiplied by 1000, so 1700 becomes 1700000.
		long sendTime=dp.parseLong()*1000;
		// Packets arriving here are handled as live and unread, with false for both isOffline and
		// isRead.
		executeLogic(dp, false,recvSid,sendTime,false);
	}

	public void executeLogic(DataParser dp, boolean isOffline, long recvSid,
			long sendTime, boolean isRead) throws ConvertDataException {
		// Every field below is read in wire order from the shared parser; reading one out of place
		// shifts all the fields that follow.
		int fileSender =(int) dp.parseLong();
		if(fileSender==GlobalData.currentPersonId){
			
		}else{
			
		}

		int recCount=(int) dp.parseLong();
		StringBuilder recBuilder=new StringBuilder("");
		// Each receiver id is read so the parser moves past the list; ids 7, 8 and 9 give "7,8,9,"
		// with a trailing comma.
		for(int i=0;i<recCount;i++){
			recBuilder.append(dp.parseLong()).append(",");
		}
		String reiever=recBuilder.toString();
		
		// Read only to step the parser past this field before the partner count.
		int ignoredValue=(int) dp.parseLong();
		
		// a non-zero partner count means a multi-person chat, otherwise a group
		int partnerCount=(int) dp.parseLong();
		if(partnerCount!=0){
			StringBuilder partnerBuilder=new StringBuilder("");
			// Partner ids are joined the same way, so 11 and 12 give "11,12,", and the string is
			// passed with partnerCount into the message.
			for(int i=0;i<partnerCount;i++){
				partnerBuilder.append(dp.parseLong()).append(",");
			}
			String partners=partnerBuilder.toString();
			
			int createrId=(int) dp.parseLong();
			int chatId=(int) dp.parseLong();
			int fileId=(int) dp.parseLong();
			int mFileSizeHigh=(int) dp.parseLong();
			int mFileSizeLow=(int) dp.parseLong();
			int fileLen =(int) dp.parseLong();
			String fileName =dp.parseString(fileLen);
			int index;
			if (fileName != null) {
				// The name is cut at the first NUL, which leaves an empty name when the NUL comes first.
				index = fileName.indexOf("\0");
				if (index >= 0)
					fileName = fileName.substring(0, index);
			}

			// filename
			if (fileName != null) {
				// Only the text after the last backslash is kept, so C:\docs\a.txt becomes a.txt;
				// a name with no backslash is left untrimmed.
				index = fileName.trim().lastIndexOf("\\");
				if (index != -1)
					fileName = fileName.trim().substring(index + 1);
			}
			
			SMessageFile smf=new SMessageFile();
			smf.fileName=fileName;
			smf.mFileId=fileId;
			smf.mFileSizeHigh=mFileSizeHigh;
			smf.mFileSizeLow=mFileSizeLow;
			smf.mFrom=fileSender;
			
			FileTranslation ft = new FileTranslation();
			// The low word is masked to its unsigned 32-bit value so a negative int does not set
			// the upper bits, then combined with the high word shifted left by 32.
			ft.size = (smf.mFileSizeLow & 0xFFFFFFFFL) | (smf.mFileSizeHigh << 32);
			ft.type = "4";
			ft.name = smf.fileName;
			ft.fileid = smf.mFileId;
			ft.filePath = "";
			// Multi-person files keep the chat id read from the packet; the group branch uses 0
			// instead.
			ft.chatId = chatId;
			ft.isread=false;
			
			ChatMessageManager cmm=new ChatMessageManager();
			List<FileTranslation> filetrans = new ArrayList<FileTranslation>();
			filetrans.add(ft);
			// Type 2 marks the multi-person case, carrying the packet's creator id and chat id.
			BaseChatMessage chatMessage = new BaseChatMessage(2,
					(int) smf.mFrom, partners, partnerCount,
					BaseChatMessage.getRecordContent(smf.mFileId,
							4),  filetrans,
					System.currentTimeMillis(), false, createrId, chatId,
					"", 0, 0);
			chatMessage.setRevSid(recvSid);
			chatMessage.setRead(isRead);
			chatMessage.setSendTime(sendTime);
			chatMessage.setOffline(isOffline);
			// saveMessage must run first because ringAfterSaveMessage needs the BaseChat it
			// returns.
			BaseChat bc=cmm.saveMessage(chatMessage, false);
			cmm.ringAfterSaveMessage(chatMessage, bc, false, isRead, isOffline);
			
		}else{
			// The group layout reads a partner value and the group id in place of the partner
			// list, creator id and chat id; the file fields after them match the other branch.
			long partner=dp.parseLong();
			long groupId=dp.parseLong();
			int fileId=(int) dp.parseLong();
			int mFileSizeHigh=(int) dp.parseLong();
			int mFileSizeLow=(int) dp.parseLong();
			int fileLen =(int) dp.parseLong();
			String fileName =dp.parseString(fileLen);
			int index;
			if (fileName != null) {
				index = fileName.indexOf("\0");
				if (index >= 0)
					fileName = fileName.substring(0, index);
			}

			// filename
			if (fileName != null) {
				index = fileName.trim().lastIndexOf("\\");
				if (index != -1)
					fileName = fileName.trim().substring(index + 1);
			
			}
			
			SMessageFile smf=new SMessageFile();
			smf.fileName=fileName;
			smf.mFileId=fileId;
			smf.mFileSizeHigh=mFileSizeHigh;
			smf.mFileSizeLow=mFileSizeLow;
			smf.mFrom=fileSender;
			
			FileTranslation ft = new FileTranslation();
			ft.size = (smf.mFileSizeLow & 0xFFFFFFFFL) | (smf.mFileSizeHigh << 32);
			ft.type = "4";
			ft.name = smf.fileName;
			ft.fileid = smf.mFileId;
			ft.filePath = "";
			ft.chatId = 0;
			ft.isread=false;
			
			ChatMessageManager cmm=new ChatMessageManager();
			List<FileTranslation> filetrans = new ArrayList<FileTranslation>();
			filetrans.add(ft);
			// Group file messages use type 5, with the group id as both the receiver string and
			// the creator id, and a receiver count of 1.
			BaseChatMessage chatMessage = new BaseChatMessage(5,
					(int) smf.mFrom, groupId+"",  1,
					BaseChatMessage.getRecordContent(smf.mFileId,
							4), filetrans, 
					System.currentTimeMillis(), false, (int)groupId, 0,
					"", 0, 0);
			chatMessage.setRead(isRead);
			chatMessage.setRevSid(recvSid);
			chatMessage.setSendTime(sendTime);
			chatMessage.setOffline(isOffline);
			BaseChat bc=cmm.saveMessage(chatMessage, false);
			cmm.ringAfterSaveMessage(chatMessage, bc, false, isRead, isOffline);

		}
	}
}
