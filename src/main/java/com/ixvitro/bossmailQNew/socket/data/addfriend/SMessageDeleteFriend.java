/*
 * Builds the outgoing delete-friend request, command 192, from a friend id and a direction flag.
 * setTransSubByte writes the id as a long and the flag as a short.
 */
package com.ixvitro.bossmailQNew.socket.data.addfriend;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageDeleteFriend extends TransMessage
{

	private long	friendid;
	private short	delete_self;	//self = 0x00, // 单方向删除好友	both = 0x01, // 双方向删除好友

	public SMessageDeleteFriend(long friendId, short self)
	{
		this.friendid = friendId;
		this.delete_self = self;
		this.mCmd = 192;  /* 删除好友*/
	}

	/**
	 * Callers can read the target id back after construction, since the field itself is private.
	 */
	public long getFriendid()
	{
		return friendid;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder buildser) throws IOException
	{
		buildser.addNode( friendid);
		buildser.addNode( delete_self);
	}

}
