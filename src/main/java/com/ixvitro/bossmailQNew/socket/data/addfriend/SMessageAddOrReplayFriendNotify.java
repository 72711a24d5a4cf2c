/*
 * Decodes an incoming notification about a friend being added or a request being answered.
 * setSubData reads two longs and joins them into one sid, then reads the friend id, grouping id,
 * state and a remark of size 194. The remark is cut at its first NUL, and the update time is
 * scaled by 1000.
 */
package com.ixvitro.bossmailQNew.socket.data.addfriend;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageAddOrReplayFriendNotify extends AbsRecvMessage
{
	public long	mSid;
	private long	mHigh;
	private long	mLow;
	public long	mFriendid;
	public long	mGroupingsid;
	public short mState;
	public String remark;
	public long update_time;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException
	{
		this.mHigh = parser.parseLong();
		this.mLow = parser.parseLong();
		// The high part is shifted into the upper 32 bits and the low part is ORed in. For
		// example, mHigh 1 and mLow 5 give mSid 4294967301.
		this.mSid = (mHigh << 32) & 0XFFFFFFFF00000000L;
		this.mSid = mSid | (mLow & 0X00000000FFFFFFFF);

		this.mFriendid = parser.parseLong();
		this.mGroupingsid = parser.parseLong();// 这边需要分两种情况，如果是加到好友到分组id，如果是加到群到群id
		this.mState = parser.parseShort();
		this.remark = parser.parseString(194);
		// indexOf gives -1 when there is no NUL, and then the remark is kept whole. At 0 the
		// remark becomes empty, and a NUL at 3 keeps the first three characters.
		int len = this.remark.indexOf("\0");
		if (len > 0)
		{
			this.remark = this.remark.substring(0, len);
		}else if (len == 0)
		{
			this.remark = "";
		}
		// The raw value is multiplied by 1000, so 5 is stored as 5000.
		this.update_time = parser.parseLong() * 1000;
	}

	@Override
	public String toString()
	{
		return "SMessageAddFriendNotify [mSid=" + mSid + ", mHigh=" + mHigh + ", mLow=" + mLow + ", mFriendid=" + mFriendid + ", mGroupingsid=" + mGroupingsid + ", mState=" + mState + ", remark=" + remark + ", update_time=" + update_time + "]";
	}
	
	

}
