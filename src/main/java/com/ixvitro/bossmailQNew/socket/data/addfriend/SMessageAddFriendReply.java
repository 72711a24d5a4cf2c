/*
 * Builds the outgoing reply to an add-friend request, command 190. It carries the friend id, two
 * grouping ids, a state value and a remark. setTransSubByte writes all five fields in declaration
 * order.
 */
package com.ixvitro.bossmailQNew.socket.data.addfriend;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageAddFriendReply extends TransMessage
{
	public long	friendid;
	public long	groupingsid1;
	public long	groupingsid2;
	public short mState;
	public String remark;

	public SMessageAddFriendReply(long friendid, long groupingsid1, long groupingsid2, short state,String remark)
	{
		mCmd = 190;  //CLI_ADD_FRIEND_REP = 0x00BE,/* 回复加友 */
		this.friendid = friendid;
		this.groupingsid1 = groupingsid1;//组名
		this.groupingsid2 = groupingsid2;//组名(如果是同意加友的话，这个就填发送过来的id)
		this.mState = state;
		this.remark = remark;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder buildser) throws IOException
	{
		// The receiver depends on this order, so adding a field or reordering these calls changes
		// the layout it sees.
		buildser.addNode( friendid);
		buildser.addNode( groupingsid1);
		buildser.addNode( groupingsid2);
		// mState is a short, so it goes through the short overload of addNode rather than the long
		// one used for the ids.
		buildser.addNode( mState);
		buildser.addNode(remark, 194);
	}

}
