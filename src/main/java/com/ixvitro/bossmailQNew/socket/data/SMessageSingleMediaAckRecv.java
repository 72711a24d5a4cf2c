/*
 * Decodes an incoming media-call acknowledgement: setSubData reads the two session id halves, then
 * the peer, ack, address and type fields, and combines the halves into revSid.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageSingleMediaAckRecv extends AbsRecvMessage {
	
   public long mSidHigh;
   public long mSidLow;
	public long mFrom;
	public long mTo;
	public long mAck;
	public long mIp;
	public short mPort;
	public short mType;
	
	public long  revSid;

	@Override
	protected void setSubData(DataParser pdp) throws ConvertDataException {
		mSidHigh = pdp.parseLong();
		mSidLow = pdp.parseLong();
		// From here on the VoIP-specific parse methods are used, unlike the two session id halves
		// above.
		mFrom = pdp.parseLongForVoip();
		mTo = pdp.parseLongForVoip();
		mAck = pdp.parseLongForVoip();
		mIp = pdp.parseLongForVoip();
		mPort = pdp.parseShortForVoip();
		mType = pdp.parseShortForVoip();
		// Same combination as the other session id messages: high 2 and low 3 give 8589934595.
		revSid = (mSidHigh << 32 &0xFFFFFFFF00000000L)|(mSidLow&0xFFFFFFFFFFFFFFFFL);
	}
	public boolean isVoipVideo() {
		// Type 1 is treated as video.
		return mType == 1;
	}
	
	@Override
	public String toString() {
		return "SMessageSingleMediaAckRecv [mSidHigh=" + mSidHigh
				+ ", mSidLow=" + mSidLow + ", mFrom=" + mFrom + ", mTo=" + mTo
				+ ", mAck=" + mAck + ", mIp=" + mIp + ", mPort=" + mPort
				+ ", mType=" + mType + ", revSid=" + revSid + "]";
	}

}
