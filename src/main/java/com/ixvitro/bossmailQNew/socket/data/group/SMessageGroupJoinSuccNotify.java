package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageGroupJoinSuccNotify extends AbsRecvMessage{

	public long mSid;
	private long mHigh;
	private long mLow;
	public long contactId;
	public long groupId;
	public long reqId;
	public String op_name;
	
	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		mHigh = parser.parseLong();
		mLow = parser.parseLong();
		
		mSid = ((mLow & 0xFFFFFFFF) | ((mHigh << 32)&0xFFFFFFFF00000000L));
		contactId = parser.parseLong();
		groupId = parser.parseLong();
		reqId = parser.parseLong();
		op_name = parser.parseString(257);
		
		// The name is cut at its first NUL. If it comes first, the name is left empty; if there is
		// none, the whole field is kept.
		int index = op_name.indexOf("\0");
		if(index > 0){
			op_name = op_name.substring(0, index);
		}else if(index == 0){
			op_name = "";
		}
	}

	@Override
	public String toString() {
		return "SMessageGroupJoinSuccNotify [mSid=" + mSid + ", mHigh="
				+ mHigh + ", mLow=" + mLow + ", contactId=" + contactId
				+ ", groupId=" + groupId + ", reqId=" + reqId + ", op_name="
				+ op_name + "]";
	}
}
