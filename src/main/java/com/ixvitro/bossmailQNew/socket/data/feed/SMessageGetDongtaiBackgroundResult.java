/*
 * Reads a background reply as five longs in fixed order: transaction id, contact id, file id, file
 * size and update time. Unlike the contact group replies, this one keeps the transaction id in a
 * field.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageGetDongtaiBackgroundResult extends AbsRecvMessage {
	public long transid;
	public long contactid;
	public long fileid;
	public long filesize;
	public long update_time;

	@Override
	protected void setSubData(DataParser smb) throws ConvertDataException {
		transid = smb.parseLong();
		contactid = smb.parseLong();
		fileid = smb.parseLong();
		filesize = smb.parseLong();
		update_time = smb.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageGetDongtaiBackgroundResult [transid=" + transid + ", contactid=" + contactid + ", fileid="
				+ fileid + ", filesize=" + filesize + ", update_time=" + update_time + "]";
	}

}
