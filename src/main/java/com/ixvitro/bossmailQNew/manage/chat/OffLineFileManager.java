/*
 * Sends and receives offline file notices for direct chats and groups. sendRequet wraps the file
 * into a single packet addressed to one receiver. It queues that packet on "QServer" with a
 * callback tied to the transfer record. On receipt, executeLogic reads a packet header and a file
 * structure, then builds a file record. It stores the record as a type 1 message, or type 7 for a
 * group, and then runs the post-save ring step.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.callback.ChatFileMessageCallback;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.socket.data.SMessageFile;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OffLineFileManager {

	/**
	 * Header and parser of the last decoded notice; each call overwrites them.
	 */
	private SMessage sm;

	private DataParser dp;

	private static final Logger logger = Logger.getLogger("");

	public void sendRequet(String receiver_ids, long m_id, String m_name,
			long m_size, FileTranslation fileTranslation, boolean state)
			throws IOException {
		ZzyUtil.printMessage("receiverIds:" + receiver_ids);
		ChatFileMessageCallback callback = new ChatFileMessageCallback(
				fileTranslation);
		// receiver_ids must hold one decimal id; a list such as "1,2" makes Integer.parseInt throw
		// NumberFormatException.
		SMessageFile sf = new SMessageFile(m_id, m_name,
				Integer.parseInt(receiver_ids), m_size, state);
		sf.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("QServer")
				.putMessage(sf);
	}

	/**
	 * 离线指令
	 * 
	 * @param b
	 * @throws ConvertDataException
	 * 
	 */
	public void execute(byte[] b, boolean offline, boolean isGroup)
			throws ConvertDataException {
		this.dp = new DataParser(b);
		// Always decoded as online with zero local values.
		executeLogic(dp, false, 0, 0, false, isGroup);
	}

	public void executeLogic(DataParser dp, boolean offline, long local_rev_sid,
			long local_send_time, boolean status, boolean isGroup)
			throws ConvertDataException {
		sm = new SMessage();
		sm.fromBytes(dp);
		SMessageFile smf = new SMessageFile();
		smf.convertFromByte(dp);
		logger.info("OffLineFileManager->smf:" + smf);

		// When offline, the caller's stored sid and time replace those in the packet.
		smf.recvSid = offline ? local_rev_sid : smf.recvSid;
		smf.updateTime = offline ? local_send_time : smf.updateTime;
		boolean selfSendMsg = smf.mFrom == GlobalData.currentPersonId ? true
				: false;// 群组,是否是自己发的
		// A file the current user sent in a direct chat is not shown again; in a group it is still
		// stored.
		if (selfSendMsg && !isGroup) {
			return;
		}
		if (smf.fileName != null) {
			int index = smf.fileName.trim().lastIndexOf("\\");
			if (index != -1) {
				smf.fileName = smf.fileName.trim().substring(index + 1);
			}
		}
		ZzyUtil.printMessage("fileName:" + smf.fileName);
		FileTranslation ft = new FileTranslation();
		ft.type = "4";
		ft.size = smf.mFileSizeLow | smf.mFileSizeHigh << 32;
		ft.name = smf.fileName;
		ft.fileid = smf.mFileId;
		ft.filePath = "";
		ft.chatId = 0;
		ft.isread = false;
		ft.checkFileNameLength();

		ChatMessageManager cmm = new ChatMessageManager();
		List<FileTranslation> fts = new ArrayList<FileTranslation>();
		fts.add(ft);
		// 7 marks a group file message and 1 a direct one.
		int type = isGroup ? 7 : 1;
		// The chat partner is the sender id, so a received file lands in the conversation with
		// whoever sent it.
		BaseChatMessage cm = new BaseChatMessage(type, (int) smf.mFrom,
				smf.mTo + "", 1, BaseChatMessage.getRecordContent(smf.mFileId,
						4), fts,
				System.currentTimeMillis(), false, (int) smf.mFrom, 0, "", 0, 0);
		cm.setRead(status);
		cm.setSendTime(smf.updateTime);
		cm.setRevSid(smf.recvSid);
		cm.setOffline(offline);
		BaseChat basechat = cmm.saveMessage(cm, false);
		cmm.ringAfterSaveMessage(cm, basechat, false, status, offline,
				isGroup);
	}

	public static void main(String[] args) throws IOException {
	}
}
