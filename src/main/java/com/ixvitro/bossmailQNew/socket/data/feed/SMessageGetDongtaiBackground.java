/*
 * Transactional request with command 229 that asks for a contact's background by contact id and
 * last known update time. SMessageGetDongtaiBackgroundResult reads a contact id and update time
 * back, along with file details.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageGetDongtaiBackground extends TransMessage {
	private long contactid;
	private long update_time;
	
	public SMessageGetDongtaiBackground(long contactid, long update_time) {
		super();
		this.mCmd = 229;
		this.contactid = contactid;
		this.update_time = update_time;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder smb) throws IOException {
		smb.addNode(contactid);
		smb.addNode(update_time);
		
	}

	@Override
	public String toString() {
		return "SMessageGetDongtaiBackground [contactid=" + contactid + ", update_time=" + update_time + "]";
	}

}
