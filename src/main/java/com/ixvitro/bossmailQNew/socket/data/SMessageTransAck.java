/*
 * Decodes a transfer acknowledgement: setSubData reads transid then state as two longs, in that
 * order.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageTransAck extends AbsRecvMessage {
	public long transid;
	public long state;

	@Override
	protected void setSubData(DataParser pdp) throws ConvertDataException {
		// The order must match the sender's layout; swapping these lines swaps the values.
		transid = pdp.parseLong();
		state = pdp.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageTransAck [transid=" + transid + ", state=" + state + "]";
	}

}
