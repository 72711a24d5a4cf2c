/*
 * Decodes a send acknowledgement. setSubData reads two keys and an ack value, then two high/low
 * pairs, each joined into one 64-bit sid: first the sender's and then the receiver's.
 */
package com.ixvitro.bossmailQNew.socket.data.chat;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageSendAck extends AbsRecvMessage
{
	public long mKey1;
	public long mKey2;
	public long mAck;

	private long mSendSidHigh;
	private long mSendSidLow;
	public long mSendSid;
	
	private long mRecvSidHigh;
	private long mRecvSidLow;
	public long mRecvSid;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException
	{
		this.mKey1 = parser.parseLong();
		this.mKey2 = parser.parseLong();
		this.mAck = parser.parseLong();
		this.mSendSidHigh = parser.parseLong();
		this.mSendSidLow = parser.parseLong();
		// High 1 and low 9 give mSendSid 4294967305.
		this.mSendSid = (mSendSidHigh << 32) & 0XFFFFFFFF00000000L;
		this.mSendSid = this.mSendSid | (mSendSidLow & 0X00000000FFFFFFFF);
		// The receiver pair comes after the sender pair on the wire and is joined the same way.
		this.mRecvSidHigh = parser.parseLong();
		this.mRecvSidLow = parser.parseLong();
		this.mRecvSid = (mRecvSidHigh << 32) & 0XFFFFFFFF00000000L;
		this.mRecvSid = this.mRecvSid | (mRecvSidLow & 0X00000000FFFFFFFF);
	}
	
	@Override
	public String toString()
	{
		return "SMessageSendAck [mKey1=" + mKey1 + ", mKey2=" + mKey2 + ", mAck=" + mAck + ", mSendSidHigh=" + mSendSidHigh + ", mSendSidLow=" + mSendSidLow + ", mSendSid=" + mSendSid + ", mRecvSidHigh=" + mRecvSidHigh + ", mRecvSidLow=" + mRecvSidLow + ", mRecvSid=" + mRecvSid + "]";
	}

}
