/*
 * Queues outgoing offline files for a single receiver and turns incoming file notices from other
 * users into saved one-to-one chat messages. sendRequet builds an SMessageFile for one numeric
 * receiver id, attaches a callback holding the caller's FileTranslation, and puts it on the shared
 * SendMessageList. executeLogic reads an SMessage header and then an SMessageFile body from the
 * same parser and picks the sid and time. It then saves the message and rings for it through a new
 * ChatMessageManager.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.callback.ChatFileMessageCallback;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.bossmailQNew.socket.data.SMessageFile;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OffLineFileManager {
	private DataParser dp;
	private SMessage sm;

	public void sendRequet(String receiverIds, long mFileSizeLow,
			String fileName, long fileId, FileTranslation ft)
			throws IOException {
		ZzyUtil.printMessage("receiverIds:" + receiverIds);
		
		ChatFileMessageCallback cfc = new ChatFileMessageCallback(ft);
		// receiverIds goes through Integer.parseInt, so it must be a single decimal id; a list
		// such as "7,8" throws NumberFormatException.
		SMessageFile sf=new SMessageFile(mFileSizeLow, fileName, Integer.parseInt(receiverIds), fileId, false);
		sf.setmCallback(cfc);
		SendMessageList.getInstance().putMessage(sf);
	}

	public void execute(byte[] bytes, boolean isOffline) throws ConvertDataException {
		dp = new DataParser(bytes);
		// With isOffline false, executeLogic keeps the sid and time from the packet, and the zeros
		// passed here are not used.
		executeLogic(dp, false, 0, 0, false);
	}

	public void executeLogic(DataParser dp, boolean isOffline, long recvSid,
			long sendTime, boolean isRead) throws ConvertDataException {
		sm = new SMessage();
		// The header has to be consumed first so that the file body starts at the right offset.
		sm.fromBytes(dp);
		SMessageFile smf = new SMessageFile();
		smf.convertFromByte(dp);

		// offline messages take the sid and time passed in by the caller
		smf.recvSid = isOffline ? recvSid : smf.recvSid;
		smf.updateTime = isOffline ? sendTime : smf.updateTime;

		// Files sent by the current user are not saved; only notices from others become chat
		// messages.
		boolean isSend = smf.mFrom == GlobalData.currentPersonId ? true
				: false;
		if (!isSend) {
			// filename
			if (smf.fileName != null) {
				int index = smf.fileName.trim().lastIndexOf("\\");
				if (index != -1)
					smf.fileName = smf.fileName.trim().substring(index + 1);
			}
			ZzyUtil.printMessage("fileName:" + smf.fileName);
			FileTranslation ft = new FileTranslation();
			ft.type = "4";
			ft.size = smf.mFileSizeLow | (smf.mFileSizeHigh << 32);
			ft.name = smf.fileName;
			ft.fileid = smf.mFileId;
			ft.filePath = "";
			ft.chatId = 0;
			ft.isread=false;
			
			ChatMessageManager cmm=new ChatMessageManager();
			List<FileTranslation> filetrans = new ArrayList<FileTranslation>();
			filetrans.add(ft);
			// Type 1 is the one-to-one case: the sender is both author and creator id, and the
			// packet's mTo is the single receiver.
			BaseChatMessage chatMessage = new BaseChatMessage(1,
					(int) smf.mFrom, smf.mTo+"",  1,
					BaseChatMessage.getRecordContent(smf.mFileId,
							4), filetrans, 
					System.currentTimeMillis(), false,(int) smf.mFrom, 0,
					"", 0, 0);
			chatMessage.setRead(isRead);
			chatMessage.setSendTime(smf.updateTime);
			chatMessage.setRevSid(smf.recvSid);
			chatMessage.setOffline(isOffline);
			BaseChat bc=cmm.saveMessage(chatMessage, false);
			cmm.ringAfterSaveMessage(chatMessage, bc, false, isRead, isOffline);
		}

	}

	public static void main(String[] args) throws IOException {

	}

}
