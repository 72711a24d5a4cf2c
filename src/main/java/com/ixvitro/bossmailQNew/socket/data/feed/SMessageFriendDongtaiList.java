/*
 * Non-transactional request whose command code comes from the caller. Its body is a contact id
 * followed by an update time, both longs.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageFriendDongtaiList extends Message {
	private long contactId;
	private long update_time;
	/**
	 * Because cmd is a parameter, this class can be sent under any command whose body is a contact
	 * id followed by an update time.
	 */
	public SMessageFriendDongtaiList(long contactId,long update_time,short cmd) {
		super();
		this.mCmd = cmd;
		this.contactId =contactId;
		this.update_time = update_time;
	}
	@Override
	protected void setSubByte(SendMessageBuilder smb) throws IOException {
		smb.addNode(contactId);
		smb.addNode(update_time);
	}
	@Override
	public String toString() {
		return "SMessageFriendDongtaiList [contactId=" + contactId + ", update_time=" + update_time + "]";
	}

	

}
