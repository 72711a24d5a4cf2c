/*
 * Parses an incoming request to join a group. setSubData reads two longs that are combined into
 * mSid, then the request, group, master and operator ids, then three strings of fixed width 257,
 * 61 and 193. Each string is then cut at its first NUL.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 入群请求
 */
public class SMessageGroupAddMemberRequest extends AbsRecvMessage{
	
	public long mSid;
	private long mHigh;
	private long mLow;
	public long reqId;
	
	public long groupId;
	public long master_id;
	public long op_id;
	public String op_name;
	public String name;
	public String synopsis; // 备注
	
	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		mHigh = parser.parseLong();
		mLow = parser.parseLong();
		
		// The high value is shifted into the upper 32 bits and OR-ed with mLow; for example mHigh
		// 1 and mLow 5 give 4294967301.
		mSid =  ((mLow & 0xFFFFFFFF) | ((mHigh << 32)&0xFFFFFFFF00000000L));
		reqId = parser.parseLong();
		groupId = parser.parseLong();
		master_id = parser.parseLong();
		op_id = parser.parseLong();
		
		// The widths must match the incoming layout; a wrong width would shift every field read
		// after it.
		op_name = parser.parseString(257);
		name = parser.parseString(61);
		synopsis = parser.parseString(193);
		
		// Each string is cut at its first NUL. A NUL at position 0 makes the field empty; with no
		// NUL the whole field is kept.
		int index = op_name.indexOf("\0");
		if(index > 0){
			op_name = op_name.substring(0, index);
		}else if(index == 0){
			op_name = "";
		}
		
		index = name.indexOf("\0");
		if(index > 0){
			name = name.substring(0, index);
		}else if(index == 0){
			name = "";
		}
		
		index = synopsis.indexOf("\0");
		if(index > 0){
			synopsis = synopsis.substring(0, index);
		}else if(index == 0){
			synopsis = "";
		}
	}

	@Override
	public String toString() {
		return "SMessageGroupAddMemberRequest [mSid=" + mSid + ", mHigh="
				+ mHigh + ", mLow=" + mLow + ", reqId=" + reqId + ", groupId="
				+ groupId + ", master_id=" + master_id + ", op_id=" + op_id
				+ ", op_name=" + op_name + ", name=" + name + ", synopsis="
				+ synopsis + "]";
	}
}
