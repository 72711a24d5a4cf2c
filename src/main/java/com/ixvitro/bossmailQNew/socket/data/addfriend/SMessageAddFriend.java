/*
 * Builds the outgoing add-friend request, command 188, carrying the target id, a grouping id and a
 * remark. setTransSubByte writes them into the builder in a fixed order: friendid, groupingsid,
 * remark.
 */
package com.ixvitro.bossmailQNew.socket.data.addfriend;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageAddFriend extends TransMessage
{
	public long	friendid;
	//加友类型，0表示该用户的系统好友，1表示系统群
	//如果加到好友的话这个字段就填分组的id，零表示默认的
	//如果加群的话就填默认那个系统群了
	public long	groupingsid;
	public String remark;

	public SMessageAddFriend(long friendid, long groupingsid, String remark)
	{
		mCmd = 188;
		this.friendid = friendid;
		this.groupingsid = groupingsid;// 加到的分组id;
		this.remark = remark;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder buildser) throws IOException
	{
		buildser.addNode( friendid);
		buildser.addNode( groupingsid);
		// The remark goes out in a field sized 194, the same size the add-or-reply notify parser
		// reads its remark with.
		buildser.addNode( remark, 194);

	}

}
