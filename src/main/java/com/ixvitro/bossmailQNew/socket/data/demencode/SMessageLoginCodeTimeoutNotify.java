/*
 * Reads a notice whose whole body is one login code, parsed with the same size of 11 that the
 * other login code messages use.
 */
package com.ixvitro.bossmailQNew.socket.data.demencode;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageLoginCodeTimeoutNotify extends AbsRecvMessage {
	public String code;
	@Override
	protected void setSubData(DataParser mPacketParser) throws ConvertDataException {
		code = mPacketParser.parseString(11);
	}

}
