/*
 * Parses the notice that a group was dissolved: the group sid and then its update time, both longs
 * read in that order.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageGroupDeleteNotify extends AbsRecvMessage{
	public long sid;
	public long updateTime;
	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		sid=parser.parseLong();
		updateTime=parser.parseLong();
	}
	@Override
	public String toString() {
		return "SMessageGroupDeleteNotify [sid=" + sid + ", updateTime="
				+ updateTime + ", mLen=" + mLen + ", mCmd=" + mCmd
				+ ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}

}
