/*
 * Variant of the group offline-file request with the same command 43 and the same outer block of
 * sender and receiver ids. Its inner block differs: two zero longs stand where the partner list
 * was, and no chat id is written before the file id. The size halves and name follow as in the
 * parent.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.SendOfflineFileToGroupData;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

public class SendOffLineFileToGroupGroup extends SendOffLineFileToGroup {

	public SendOffLineFileToGroupGroup(
			SendOfflineFileToGroupData sendOfflineFileToGroupData) {
		super(sendOfflineFileToGroupData);
	}


	@Override
	public byte[] getBytes() throws IOException {

		this.mCmd = 43;
		SendByteBulider sendByteBulider = new SendByteBulider();

		sendByteBulider.addNode(sendOfflineFileToGroupData.getSenderId());
		String[] temp = sendOfflineFileToGroupData.getReceiverIds().split(",");
		sendByteBulider.addNode(StringUtil.getNonBlankCount(temp));
		for (String receiverid : temp) {
			if (!receiverid.trim().equals("")) {
				sendByteBulider.addNode(Integer.valueOf(receiverid.trim()).intValue());
			}

		}
		SendByteBulider sendByteBulider2 = new SendByteBulider();

		// Two zero longs take the place of the parent's partner count and partner ids.
		sendByteBulider2.addNode(0L);
		sendByteBulider2.addNode(0L);

		sendByteBulider2.addNode(sendOfflineFileToGroupData.getCreateId());
		
		sendByteBulider2.addNode(sendOfflineFileToGroupData.getFileId());

		sendByteBulider2.addNode(sendOfflineFileToGroupData.getmFileSizeHigh());
		sendByteBulider2.addNode(sendOfflineFileToGroupData.getmFileSizeLow());

		// Name byte count plus one, as in the parent; for a non-ASCII name this differs from the
		// char count logged below.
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
