/*
 * Reads the reply to a group creation: it skips the transaction id, then stores the new group's
 * sid, a short status, its order id and its update time, in that fixed order.
 */
package com.ixvitro.bossmailQNew.socket.data.contactgroup;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageGroupingCreateResult extends AbsRecvMessage {
	public long sid;
	public long orderid;
	public short state;
	public long updateTime;
	@Override
	protected void setSubData(DataParser dp) throws ConvertDataException {
		// transaction id, not kept
		dp.parseLong();
		sid = dp.parseLong();
		state=dp.parseShort();
		orderid = dp.parseLong();
		updateTime = dp.parseLong();
	}

}
