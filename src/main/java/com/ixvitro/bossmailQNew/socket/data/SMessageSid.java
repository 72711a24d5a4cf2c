/*
 * Decodes a session id sent as two longs, followed by an update time.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageSid extends AbsRecvMessage {
	private long mSidHigh;
    private long mSidLow;
    public long mSid;
    public long update_time;
    
    
	@Override
	protected void setSubData(DataParser pdp) throws ConvertDataException {
		mSidHigh = pdp.parseLong();
		mSidLow = pdp.parseLong();
		// The high value's low 32 bits move into the upper half and the low value is ORed in as it
		// stands, e.g. high 1 and low 5 give 4294967301.
		mSid = (mSidHigh << 32 & 0xFFFFFFFF00000000L) | (mSidLow & 0xFFFFFFFFFFFFFFFFL);
		// Scaled by 1000, e.g. 1500 becomes 1500000.
		update_time = pdp.parseLong() * 1000;
	}

	@Override
	public String toString() {
		return "SMessageSid [mSid=" + mSid + ", update_time=" + update_time
				+ ", mLen=" + mLen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}
    
	
}
