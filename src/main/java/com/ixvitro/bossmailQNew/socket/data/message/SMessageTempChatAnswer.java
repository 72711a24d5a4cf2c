/*
 * Decodes a temporary-chat answer: target id, ack value, then a send sid carried as two longs,
 * high half then low half, joined back into one long.
 */
package com.ixvitro.bossmailQNew.socket.data.message;

import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 临时会话应答
 * 
 * 
 */
public class SMessageTempChatAnswer extends AbsRecvMessage {
	public long mTo;
	public long mAck;
	public long sendSid;

	@Override
	protected void setSubData(DataParser dataParser)
			throws ConvertDataException {
		mTo = dataParser.parseLong();
		mAck = dataParser.parseLong();

		// high32<<32 + low32
		long sidHigh = dataParser.parseLong();
		long sidLow = dataParser.parseLong();
		ZzyUtil.printMessage("sidHigh:" + sidHigh);
		ZzyUtil.printMessage("sidLow:" + sidLow);
		// For example high 1 and low 5 give 0x0000000100000005; the upper mask keeps only the 32
		// bits that the shifted high half lands in.
		sendSid = ((sidHigh << 32) & 0xFFFFFFFF00000000L)
				| (sidLow & 0xFFFFFFFF);
	}

	@Override
	public String toString() {
		return "SMessageTempChatAnswer [mTo=" + mTo + ", mAck=" + mAck
				+ ", sendSid=" + sendSid + "]";
	}
}
