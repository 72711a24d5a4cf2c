/*
 * Reads the timestamped result the server returns after a contact-list update, delete or replace.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 通讯录更新、删除、替换时，返回的用时间戳标示的结果
 */
public class SMessageCustomGroupUpdateResult extends AbsRecvMessage {
	public long state;
	public long transid;
	public long update_time;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		// Transaction id is read before state even though the fields are declared the other way
		// round; the parse calls, not the declarations, set the wire order.
		transid = parser.parseLong();
		state = parser.parseLong();
		update_time = parser.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageCustomGroupCreateAck [transid=" + transid + ", state="
				+ state + ", update_time=" + update_time + "]";
	}
}
