/*
 * Parses the reply to a group task. The fields are read in order: transaction id, sid, a short
 * state, one short that is skipped, and the update time in ms.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 群聊任务回复
 */
public class SMessageGroupTransAck extends AbsRecvMessage{

	public long transId;
	public long sid;
	public long state;
	public long updateTime; // ms
	
	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		transId=parser.parseLong();
		sid=parser.parseLong();
		// The short state is widened into a long field, so its value is unchanged.
		state=parser.parseShort();
		//跳过2个长度
		parser.parseShort();
		updateTime=parser.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageGroupTransAck [transId=" + transId + ", sid=" + sid
				+ ", state=" + state + ", updateTime=" + updateTime
				+ ", mLen=" + mLen + ", mCmd=" + mCmd + ", mSeqNum="
				+ mSeqNum + ", mSessionID=" + mSessionID + "]";
	}
}
