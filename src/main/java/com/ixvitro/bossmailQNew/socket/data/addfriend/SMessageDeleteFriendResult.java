/*
 * Decodes the server's result for a friend deletion. setSubData reads, in order, a transaction id,
 * the friend id, a state, a second short kept in temp, and the friend update time.
 */
package com.ixvitro.bossmailQNew.socket.data.addfriend;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageDeleteFriendResult extends AbsRecvMessage
{
	public long	transid;										// 交易ID
	public long	friendid;
	public short mState;
	public short temp;
	public long	friend_updatetime;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException
	{
		this.transid = parser.parseLong();
		this.friendid = parser.parseLong();
		this.mState = parser.parseShort();
		// temp has to be read even if nobody uses it. Without this read, friend_updatetime would
		// be parsed from the position of this short.
		this.temp = parser.parseShort();
		// It is stored exactly as received, unlike the update times that other notify parsers
		// multiply by 1000.
		this.friend_updatetime = parser.parseLong();
	}

	@Override
	public String toString()
	{
		return "SMessageDeleteFriendResult [transid=" + transid + ", friendid=" + friendid + ", mState=" + mState + ", temp=" + temp + ", friend_updatetime=" + friend_updatetime + "]";
	}
	
	
}
