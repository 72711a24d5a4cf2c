/*
 * Reads an acknowledgement that also names the affected item: transaction id, sid, status and
 * update time, each a long. It is SMessageTransAck2 with a sid added after the transaction id.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageTransAck3 extends AbsRecvMessage {
	public long transid;
	public long sid;
	public long state;
	public long update_time;

	@Override
	protected void setSubData(DataParser smb) throws ConvertDataException {
		transid=smb.parseLong();
		sid = smb.parseLong();
		state = smb.parseLong();
		update_time =smb.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageTransAck3 [transid=" + transid + ", sid=" + sid + ", state=" + state + ", update_time="
				+ update_time + "]";
	}

	

}
