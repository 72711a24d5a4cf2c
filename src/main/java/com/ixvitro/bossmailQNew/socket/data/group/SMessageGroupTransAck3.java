/*
 * Parses the reply to an answered join request. The fields are read in a fixed order: transaction
 * id, request id, sid, reply state, a second short state, and the update time in ms.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageGroupTransAck3 extends AbsRecvMessage{

	public long transId; // 1
	public long reqId; //2
	public long sid; //3
	public short reply_state; // 4 见REPLY_STATE_*
	public short state; // 5 0 正常 1 邀请入群
	public long updateTime; // 6 ms
	
	//加群成功
	public static final int REPLY_STATE_SUCCESS = 0;
	//群已满
	public static final int REPLY_STATE_IS_FULL = 2;
	//对方不存在
	public static final int REPLY_STATE_NO_EXIST = 6;
	//已经拒绝
	public static final int REPLY_STATE_HAD_REJECT = 3;
	//已经同意
	public static final int REPLY_STATE_HAD_AGREE = 4;
	//同意成功
	public static final int REPLY_STATE_AGREE_SUCCESS = 1;
	
	/**
	 * The codes 0 to 6 are each used by exactly one of these constants.
	 */
	public static final int REPLY_STATE_FAILURE = 5;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		transId=parser.parseLong();
		reqId=parser.parseLong();
		sid=parser.parseLong();
		// reply_state is read before state, and both are shorts, so swapping these two reads would
		// swap their values without any error.
		reply_state=parser.parseShort();
		state=parser.parseShort();
		updateTime=parser.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageGroupTransAck3 [transId=" + transId + ", reqId="
				+ reqId + ", sid=" + sid + ", reply_state=" + reply_state
				+ ", state=" + state + ", updateTime=" + updateTime + "]";
	}
	
}
