/*
 * Reads the reply to a login code request: a status as a long, then the code read with size 11 to
 * match what SMessageLoginCode writes. Nothing is skipped before the status.
 */
package com.ixvitro.bossmailQNew.socket.data.demencode;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageLoginCodeResult extends AbsRecvMessage {
	public long mStatus;
	public String code;
	@Override
	protected void setSubData(DataParser mPacketParser) throws ConvertDataException {
		mStatus = mPacketParser.parseLong();
		code = mPacketParser.parseString(11);
	}

	@Override
	public String toString() {
		return "SMessageLoginCodeResult [mStatus=" + mStatus + ", code=" + code + ", mLen=" + mLen + ", mCmd=" + mCmd
				+ ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}


}
