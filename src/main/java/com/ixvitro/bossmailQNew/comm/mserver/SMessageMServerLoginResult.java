/*
 * Parses the MServer login reply, which carries only an ack long. Login succeeds when the ack is
 * 1.
 */
package com.ixvitro.bossmailQNew.comm.mserver;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;

public class SMessageMServerLoginResult extends AbsLoginRecvMessage {

	@Override
	protected void setSubData(DataParser dp) throws ConvertDataException {

		mAck = dp.parseLong();

	}

	@Override
	public boolean isLoginSuccess() {
		return mAck == 1;
	}

}
