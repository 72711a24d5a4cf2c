/*
 * Non-transactional query with command 30024 that lists feed ids after the current time in seconds
 * and a count. The timestamp is taken each time getBytes runs, not when the object is built.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendFeedMsgSelectMessage extends SendPacket {
	private List<Long> list = new ArrayList<Long>();

	public SendFeedMsgSelectMessage(List<Long> list) {
		this.list = list;
		mCmd = 30024;
	}
	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider smb = new SendByteBulider();
		smb.addNode(System.currentTimeMillis()/1000);
		smb.addNode(list.size());
		for (long l : list) {
			smb.addNode(l);
		}
		return smb.getBytes();
	}

	@Override
	public String toString() {
		return "SendFeedMsgSelectMessage [list=" + list + "]";
	}

}
