/*
 * Builds a request to join a group, command 0x00e9. Its body is the group sid followed by the
 * remark in a 193-wide string field.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

// 申请加入群，附带备注
public class SMessageGroupJoinRequest extends TransMessage{
	
	public long groupsid;
	public String remark;
	
	/**
	 * The sid argument is stored as groupsid, which is the first value written.
	 */
	public SMessageGroupJoinRequest(long sid, String remark) {
		mCmd = 0x00e9;
		this.groupsid = sid;
		this.remark = remark;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder byteBulider)
			throws IOException {
		byteBulider.addNode(groupsid);
		byteBulider.addNode(remark, 193);		
	}
	@Override
	public String toString() {
		return "SMessageGroupJoinRequest [groupsid=" + groupsid + ", remark="
				+ remark + "]";
	}
}
