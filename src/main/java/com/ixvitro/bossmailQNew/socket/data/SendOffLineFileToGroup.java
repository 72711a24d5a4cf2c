/*
 * Serializes a group offline-file request from a SendOfflineFileToGroupData. getBytes writes the
 * sender and receiver ids into an outer block. It builds an inner block with the partners, ids,
 * file size halves and name, then appends that block's length and bytes.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.SendOfflineFileToGroupData;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

public class SendOffLineFileToGroup extends SendPacket {

	public SendOfflineFileToGroupData getSendOfflineFileToGroupData() {
		return sendOfflineFileToGroupData;
	}

	public void setSendOfflineFileToGroupData(
			SendOfflineFileToGroupData sendOfflineFileToGroupData) {
		this.sendOfflineFileToGroupData = sendOfflineFileToGroupData;
	}

	/**
	 * Protected so the group variant can read it; getBytes fails if it is null.
	 */
	protected SendOfflineFileToGroupData sendOfflineFileToGroupData;

	public SendOffLineFileToGroup(
			SendOfflineFileToGroupData sendOfflineFileToGroupData) {
		super();
		this.sendOfflineFileToGroupData = sendOfflineFileToGroupData;

	}

	@Override
	public byte[] getBytes() throws IOException {

		// mCmd becomes 43 here, not in the constructor, so until the first getBytes call it holds
		// whatever SendPacket set.
		this.mCmd = 43;
		SendByteBulider sendByteBulider = new SendByteBulider();

		sendByteBulider.addNode(sendOfflineFileToGroupData.getSenderId());
		String[] temp = sendOfflineFileToGroupData.getReceiverIds().split(",");
		// The count comes from StringUtil.getNonBlankCount, while the loop below skips ids that
		// trim to empty, so the two must agree. Each kept id must parse as an int, e.g. "12, 34"
		// writes 12 and 34.
		sendByteBulider.addNode(StringUtil.getNonBlankCount(temp));
		for (String receiverid : temp) {
			if (!receiverid.trim().equals("")) {
				sendByteBulider.addNode(Integer.valueOf(receiverid.trim()).intValue());
			}

		}
		SendByteBulider sendByteBulider2 = new SendByteBulider();

		String[] temp1 = sendOfflineFileToGroupData.getPartner().split(",");
		sendByteBulider2.addNode(StringUtil.getNonBlankCount(temp1));
		for (String partner : temp1) {
			if (!partner.trim().equals("")) {
				sendByteBulider2.addNode(Integer.valueOf(partner.trim()).intValue());
			}

		}
		sendByteBulider2.addNode(sendOfflineFileToGroupData.getCreateId());
		

		sendByteBulider2.addNode(sendOfflineFileToGroupData.getChatId());
		sendByteBulider2.addNode(sendOfflineFileToGroupData.getFileId());

		sendByteBulider2.addNode(sendOfflineFileToGroupData.getmFileSizeHigh());
		sendByteBulider2.addNode(sendOfflineFileToGroupData.getmFileSizeLow());

		// The declared length is the default-charset byte count plus one, e.g. "a.txt" gives 6;
		// the log below prints the char count instead.
		sendByteBulider2.addNode(sendOfflineFileToGroupData.getFileName()
				.getBytes().length + 1);

		ZzyUtil.printMessage("fileLen:"
				+ sendOfflineFileToGroupData.getFileName().length());

		sendByteBulider2.addNode(sendOfflineFileToGroupData.getFileName());
		ZzyUtil.printMessage("fileName:"
				+ sendOfflineFileToGroupData.getFileName());

		sendByteBulider.addNode(sendByteBulider2.getBytes().length);
		sendByteBulider.addNode(sendByteBulider2.getBytes());

		return sendByteBulider.getBytes();
	}
}
