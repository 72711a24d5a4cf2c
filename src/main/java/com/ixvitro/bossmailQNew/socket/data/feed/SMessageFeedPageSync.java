/*
 * Transactional paging request with command 32021 that asks for a number of feed entries of one
 * type, up to a maximum sid.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageFeedPageSync extends TransMessage {
	private long mType;
	private long mMaxSid; 
	private long mNum;
	public SMessageFeedPageSync(long type ,long num ,long maxSid) {
		super();
		this.mCmd = 32021;
		mType=type;
		mNum=num;
		mMaxSid=maxSid;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder smb) throws IOException {
		// The fields are written as type, count, then max sid. SMessageFriendFeedPageSync uses the
		// same command but writes a contact id first.
		smb.addNode(mType);
		smb.addNode(mNum);
		smb.addNode(mMaxSid);
	}

	
	

	@Override
	public String toString() {
		return "sendFeedPageSyncMessage [mType=" + mType + ", mNum=" + mNum + ", mMaxSid=" + mMaxSid + "]";
	}


}
