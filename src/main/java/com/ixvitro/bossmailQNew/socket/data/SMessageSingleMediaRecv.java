/*
 * Decodes an incoming media-call request: the session id halves and an update time, then the
 * VoIP-parsed peer, address and type fields. The halves are combined into revSid.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageSingleMediaRecv extends AbsRecvMessage {
	
   public long mSidHigh;
   public long mSidLow;
	public long update_time;
	public long mFrom;
	public long mTo;
	public long mIp;
	public short mPort;
	public short mType;
	
	public long  revSid;

	@Override
	protected void setSubData(DataParser pdp) throws ConvertDataException {
		mSidHigh = pdp.parseLong();
		mSidLow = pdp.parseLong();
		// Scaled by 1000, e.g. 60 becomes 60000.
		update_time = pdp.parseLong() * 1000;
		mFrom = pdp.parseLongForVoip();
		mTo = pdp.parseLongForVoip();
		mIp = pdp.parseLongForVoip();
		mPort = pdp.parseShortForVoip();
		mType = pdp.parseShortForVoip();
		// The high value's low 32 bits go in the upper half and the low value is ORed in, e.g.
		// high 0 and low 42 give 42.
		revSid = (mSidHigh << 32 &0xFFFFFFFF00000000L)|(mSidLow&0xFFFFFFFFFFFFFFFFL);
	}
	public boolean isVoipAudio() {
		// Audio is type 0 here, while the send classes test for video as type 1.
		return mType == 0;
	}
	@Override
	public String toString() {
		return "SMessageSingleMediaRecv [mSidHigh=" + mSidHigh + ", mSidLow="
				+ mSidLow + ", update_time=" + update_time + ", mFrom=" + mFrom
				+ ", mTo=" + mTo + ", mIp=" + mIp + ", mPort=" + mPort
				+ ", mType=" + mType + ", revSid=" + revSid + "]";
	}


}
