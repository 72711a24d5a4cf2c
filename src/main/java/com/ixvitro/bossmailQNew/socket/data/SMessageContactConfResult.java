/*
 * Reads the reply that carries the highest contact-list update time for the session: transaction
 * id, state and update time, parsed as three longs in that order.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 登陆以后获取通讯录联系人，取得当前Session对应用户的最高通讯录更新时间
 */
public class SMessageContactConfResult extends AbsRecvMessage {
	
	public long transid;
	public long state;
	public long update_time; // 最高更新时间

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		// The parse order is the wire order; reordering these lines would shift every field read
		// after it.
		transid = parser.parseLong();
		state = parser.parseLong();
		update_time = parser.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageContactConfResult [transid=" + transid + ", state="
				+ state + ", update_time=" + update_time + "]";
	}

	
}
