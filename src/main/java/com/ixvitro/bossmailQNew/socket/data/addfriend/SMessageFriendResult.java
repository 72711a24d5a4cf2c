/*
 * Decodes the server's result for a friend operation. setSubData reads, in order, the transaction
 * id, friend id, grouping id, reply state, online state and friend update time. Each parse call
 * takes the next value, so the field order here must match the wire layout.
 */
package com.ixvitro.bossmailQNew.socket.data.addfriend;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageFriendResult extends AbsRecvMessage
{
	public long	transid;		//交易ID
	public long	friendid;		//好友ID 
	public long	groupingsid;	//对应的分组ID 
	public short mReplyState;	//对该好友的回应状态：0x00，无需回应；0x01，请求对方回应；0x02，同意加好友；0x03，拒绝加好友 
	public short mState;			//状态 0：na 1:online 2:offline 
	public long	friend_updatetime;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException
	{
		this.transid = parser.parseLong();
		this.friendid = parser.parseLong();
		this.groupingsid = parser.parseLong();
		this.mReplyState = parser.parseShort();
		this.mState = parser.parseShort();
		// This value is kept unscaled, whereas the add-or-reply notify multiplies its update time
		// by 1000. Callers comparing the two must allow for that.
		this.friend_updatetime = parser.parseLong();
	}

	@Override
	public String toString()
	{
		return "SMessageFriendResult [transid=" + transid + ", friendid=" + friendid + ", groupingsid=" + groupingsid + ", mReplyState=" + mReplyState + ", mState=" + mState + ", friend_updatetime=" + friend_updatetime + "]";
	}
	
	
}
