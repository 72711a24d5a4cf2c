/*
 * Sends and receives offline file notices for multi-person chats. sendRequet builds one request
 * from the chat and file details. For chat type 5 it picks the group-to-group packet, then queues
 * it on "QServer" with a callback tied to the file transfer record. execute reads a packet header,
 * a server sequence id and a send time, then executeLogic decodes the file notice. A non-zero
 * group receiver count means a group delivery, stored as a type 2 message in that chat; zero means
 * a single-target delivery, stored as a type 5 message addressed to the target id, and both paths
 * save the message and then run the post-save ring step.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.callback.ChatFileMessageCallback;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendOfflineFileToGroupData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.socket.data.SMessageFile;
import com.ixvitro.bossmailQNew.socket.data.SendOffLineFileToGroup;
import com.ixvitro.bossmailQNew.socket.data.SendOffLineFileToGroupGroup;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人离线文件管理
 * 
 */
public class MultiOffLineFileManager {

	/**
	 * Header and parser of the last call; each execute replaces them.
	 */
	private SMessagePacket smp;

	private DataParser dp;

	public void sendRequet(String receiver_ids, long m_id, String m_name,
			long m_size, BaseChat chat, FileTranslation fileTranslation)
			throws IOException {
		ZzyUtil.printMessage("receiverIds:" + receiver_ids);
		ZzyUtil.printMessage("fileName:" + m_name);
		SendOfflineFileToGroupData data = new SendOfflineFileToGroupData(
				receiver_ids, chat.currentPartner, chat.createId, chat.chatId,
				m_size, m_id, m_name);
		SendOffLineFileToGroup socf = null;
		if (chat.type == 5) {
			socf = new SendOffLineFileToGroupGroup(data);
		} else {
			socf = new SendOffLineFileToGroup(data);
		}
		ChatFileMessageCallback callback = new ChatFileMessageCallback(
				fileTranslation);
		socf.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("QServer")
				.putMessage(socf);
	}

	public void execute(byte[] b) throws ConvertDataException {
		dp = new DataParser(b);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		long rev_sid = dp.parseLongLong();
		// The packet holds seconds; they become milliseconds.
		long send_time = dp.parseLong() * 1000;
		// Always passed as online, with the header's sid and time stored on the message.
		executeLogic(dp, false, rev_sid, send_time, false);
	}

	// 正常展示消息
	public void executeLogic(DataParser dp, boolean offline,
			long local_rev_sid, long local_send_time, boolean state)
			throws ConvertDataException {
		// The sender id is narrowed to 32 bits and then widened back to long.
		long send_id = (int) dp.parseLong();
		long currentid = GlobalData.currentPersonId;
		int recv_size = (int) dp.parseLong();
		String receivers = "";
		// The first receiver list is read only to move the parser past it.
		for (int i = 0; i < recv_size; i++) {
			dp.parseLong();
		}

		// One field is skipped before the group receiver count.
		dp.parseLong();
		int group_size = (int) dp.parseLong();// 接收者数量

		if (group_size != 0) {
			// 组传的

			StringBuilder receiverIds = new StringBuilder("");
			for (int i = 0; i < group_size; i++) {
				// Builds a comma list with a trailing comma; ids 12 and 34 give "12,34,".
				receiverIds.append(dp.parseLong()).append(",");
			}
			receivers = receiverIds.toString();
			int pcu2chat = (int) dp.parseLong();
			int chat_id = (int) dp.parseLong();

			int ftype = (int) dp.parseLong();// 文件id
			int fsizeH = (int) dp.parseLong();
			int fsizeL = (int) dp.parseLong();

			int statsLen = (int) dp.parseLong();
			String gfName = dp.parseString(statsLen);

			// The name is cut at the first NUL, which drops the padding after the name and leaves an
			// empty name when the NUL comes first.
			if (gfName != null) {
				int indexs2 = gfName.indexOf("\0");
				if (indexs2 >= 0) {
					gfName = gfName.substring(0, indexs2);
				}
			}

			if (gfName != null) {
				// Keeps only the part after the last backslash, so "C:\docs\a.txt" becomes
				// "a.txt".
				int index = gfName.trim().lastIndexOf("\\");
				if (index != -1) {
					gfName = gfName.trim().substring(index + 1);
				}
			}
			SMessageFile sm = new SMessageFile();
			sm.fileName = gfName;
			sm.mFileId = ftype;
			sm.mFileSizeHigh = fsizeH;
			sm.mFileSizeLow = fsizeL;
			sm.mFrom = send_id;
			FileTranslation ft = new FileTranslation();
			// The low word is masked to unsigned before combining, so a low word of -1 counts as
			// 4294967295 instead of sign-extending.
			ft.size = (sm.mFileSizeLow & 0xFFFFFFFFL) | sm.mFileSizeHigh << 32;
			ft.type = "4";
			ft.name = sm.fileName;
			ft.fileid = sm.mFileId;
			ft.filePath = "";
			ft.chatId = chat_id;
			ft.isread = false;

			ChatMessageManager cmm = new ChatMessageManager();
			List<FileTranslation> fts = new ArrayList<FileTranslation>();
			fts.add(ft);
			// A type 2 message from the sender, carrying the receiver list and count, goes into
			// the chat given by pcu2chat and chat_id.
			BaseChatMessage cm = new BaseChatMessage(
					2, (int) sm.mFrom,
					receivers, group_size, BaseChatMessage.getRecordContent(
							sm.mFileId, 4), fts,
					System.currentTimeMillis(), false, pcu2chat, chat_id, "",
					0, 0);
			cm.setRead(state);
			cm.setRevSid(local_rev_sid);
			cm.setSendTime(local_send_time);
			cm.setOffline(offline);
			BaseChat basechat = cmm.saveMessage(cm, false);
			// Ringing happens after the save and uses the chat that saveMessage returned.
			cmm.ringAfterSaveMessage(cm, basechat, false, state, offline, false);
			return;
		} else {
			long to = 0;
			// One field is skipped; the next value is the single target id.
			dp.parseLong();
			to = dp.parseLong();
			int fid = (int) dp.parseLong();
			int fsizeH = (int) dp.parseLong();
			int fsizeL = (int) dp.parseLong();
			int statsLen = (int) dp.parseLong();
			String gfName = dp.parseString(statsLen);

			if (gfName != null) {
				int indexs2 = gfName.indexOf("\0");
				if (indexs2 >= 0) {
					gfName = gfName.substring(0, indexs2);
				}
			}

			if (gfName != null) {
				int index = gfName.trim().lastIndexOf("\\");
				if (index != -1) {
					gfName = gfName.trim().substring(index + 1);
				}
			}
			SMessageFile sm = new SMessageFile();
			sm.fileName = gfName;
			sm.mFileId = fid;
			sm.mFileSizeHigh = fsizeH;
			sm.mFileSizeLow = fsizeL;
			sm.mFrom = send_id;
			FileTranslation ft = new FileTranslation();
			ft.size = (sm.mFileSizeLow & 0xFFFFFFFFL) | sm.mFileSizeHigh << 32;
			ft.type = "4";
			ft.name = sm.fileName;
			ft.fileid = sm.mFileId;
			ft.filePath = "";
			ft.chatId = 0;
			ft.isread = false;

			ChatMessageManager cmm = new ChatMessageManager();
			List<FileTranslation> fts = new ArrayList<FileTranslation>();
			fts.add(ft);
			// A type 5 message whose receiver string and chat partner are both the target id.
			BaseChatMessage cm = new BaseChatMessage(
					5, (int) sm.mFrom, to
							+ "", 1, BaseChatMessage.getRecordContent(sm.mFileId,
							4), fts,
					System.currentTimeMillis(), false, (int) to, 0, "", 0, 0);
			cm.setRead(state);
			cm.setRevSid(local_rev_sid);
			cm.setSendTime(local_send_time);
			cm.setOffline(offline);
			BaseChat basechat = cmm.saveMessage(cm, false);
			cmm.ringAfterSaveMessage(cm, basechat, false, state, offline, false);
			return;
		}

	}
}
