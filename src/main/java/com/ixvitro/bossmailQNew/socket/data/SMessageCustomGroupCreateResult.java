/*
 * Reads the reply to group creation: transaction id, the server-assigned id, sid, state and update
 * time, in that order. Here state is parsed as a short, not a long, so it takes a different width
 * than in the other result messages.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 创建Group成功，带回ServerGroup生成的ID值
 */
public class SMessageCustomGroupCreateResult extends AbsRecvMessage {

	public long transid;
	public long id;
	public long sid;
	public short state;
	public long update_time;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		transid = parser.parseLong();
		id = parser.parseLong();
		sid = parser.parseLong();
		state = parser.parseShort();
		update_time = parser.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageCustomGroupCreateAck [transid=" + transid + ", id="
				+ id + ", sid=" + sid + ", state=" + state + ", update_time="
				+ update_time + "]";
	}
}
