/*
 * Reads a short acknowledgement made of a transaction id, a status and an update time. The
 * transaction id is consumed but dropped.
 */
package com.ixvitro.bossmailQNew.socket.data.contactgroup;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageTransAckTwo extends AbsRecvMessage {
	public long state;
	public long updateTime;
	
	@Override
	protected void setSubData(DataParser smb) throws ConvertDataException {
		// transaction id, not kept
		smb.parseLong();
		// The status is read as a long here, unlike the short status in the group creation reply
		// and the group parser.
		state=smb.parseLong();
		updateTime = smb.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageTransAckTwo [state=" + state + ", updateTime=" + updateTime + ", mLen=" + mLen + ", mCmd="
				+ mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}

	

}
