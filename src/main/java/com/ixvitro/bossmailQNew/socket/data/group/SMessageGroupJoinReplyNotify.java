package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageGroupJoinReplyNotify extends AbsRecvMessage{
	public long mSid;
	private long mHigh;
	private long mLow;
	public long groupId;
	public long reqId;
	public long op_id;
	public short state; //0 同意 1 拒绝
	public String op_name;
	
	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		mHigh = parser.parseLong();
		mLow = parser.parseLong();
		
		// mHigh fills the upper 32 bits of mSid, as in the other group notices.
		mSid =  ((mLow & 0xFFFFFFFF) | ((mHigh << 32)&0xFFFFFFFF00000000L));
		groupId = parser.parseLong();
		reqId = parser.parseLong();
		op_id = parser.parseLong();
		state = parser.parseShort();
		op_name = parser.parseString(257);
		
		// The name is cut at its first NUL. One at position 0 leaves an empty string; with no NUL
		// the whole field is kept.
		int index = op_name.indexOf("\0");
		if(index > 0){
			op_name = op_name.substring(0, index);
		}else if(index == 0){
			op_name = "";
		}
	}

	@Override
	public String toString() {
		return "SMessageGroupJoinReplyNotify [mSid=" + mSid + ", mHigh="
				+ mHigh + ", mLow=" + mLow + ", groupId=" + groupId
				+ ", reqId=" + reqId + ", op_id=" + op_id + ", state=" + state
				+ ", op_name=" + op_name + "]";
	}
}
