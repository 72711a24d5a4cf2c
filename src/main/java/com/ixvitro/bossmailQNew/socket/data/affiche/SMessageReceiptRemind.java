/*
 * Decodes a receipt reminder. setSubData reads the affiche id and the sender id, then joins two
 * longs into mSid, and finally multiplies the update time by 1000.
 */
package com.ixvitro.bossmailQNew.socket.data.affiche;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageReceiptRemind extends AbsRecvMessage
{
	public long	mAfficheId;
	public long	mFromId;
	
	private long  mSidHigh;
	private long mSidLow;
	public long	mSid;//收件人列表的具体消息ID，点对点消息传消息SID，群发消息的时候传0

	public long	mUpdateTime;//单位：毫秒

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException
	{
		this.mAfficheId = parser.parseLong();
		this.mFromId = parser.parseLong();
		this.mSidHigh = parser.parseLong();
		this.mSidLow = parser.parseLong();
		// The same high/low join as in the notify classes: mSidHigh 2 and mSidLow 7 give
		// 8589934599.
		this.mSid = (mSidHigh << 32) & 0XFFFFFFFF00000000L;
		this.mSid = this.mSid | (mSidLow & 0X00000000FFFFFFFF);
		// Scaled by 1000, so a raw 3 becomes 3000, which matches the millisecond unit noted on
		// mUpdateTime.
		this.mUpdateTime = parser.parseLong() * 1000;
	}
	@Override
	public String toString()
	{
		return "SMessageReceiptRemind [mAfficheId=" + mAfficheId + ", mFromId=" + mFromId + ", mSid=" + mSid + ", mUpdateTime=" + mUpdateTime + "]";
	}
	
	
}
