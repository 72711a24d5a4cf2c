package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 入群申请通知
 */
public class SMessageGroupJoinRequestNotify extends AbsRecvMessage{

	private long mHigh;
	private long mLow;

	public long contactid; // 申请人mid
	public long mGroupId; // 群sid
	public long reqId; // 申请id

	public String remark; // 附带的话
	public long mSid; // 群sid
	public String contactName;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		mHigh = parser.parseLong();
		mLow = parser.parseLong();

		// E.g. mHigh 1 and mLow 5 give mSid 4294967301.
		mSid = ((mLow & 0xFFFFFFFF) | ((mHigh << 32) & 0xFFFFFFFF00000000L));
		contactid = parser.parseLong();
		mGroupId = parser.parseLong();
		reqId = parser.parseLong();
		contactName = parser.parseString(257);
		remark = parser.parseString(193);

		// Both strings are cut at the first NUL. A NUL at position 0 gives an empty string; with
		// no NUL the whole field is kept.
		int index = contactName.indexOf("\0");
		if (index > 0) {
			contactName = contactName.substring(0, index);
		} else if (index == 0) {
			contactName = "";
		}

		index = remark.indexOf("\0");
		if (index > 0) {
			remark = remark.substring(0, index);
		} else if (index == 0) {
			remark = "";
		}
	}

	@Override
	public String toString() {
		return "SMessageGroupJoinRequestNotify [mSid=" + mSid + ", mHigh="
				+ mHigh + ", mLow=" + mLow + ", contactid=" + contactid
				+ ", mGroupId=" + mGroupId + ", reqId=" + reqId
				+ ", contactName=" + contactName + ", remark=" + remark + "]";
	}

}
