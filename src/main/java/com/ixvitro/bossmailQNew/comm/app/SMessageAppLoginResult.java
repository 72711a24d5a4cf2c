/*
 * Parses the app login reply: an ack long, then a security code string of width 11. Success means
 * the ack equals 1.
 */
package com.ixvitro.bossmailQNew.comm.app;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;

public class SMessageAppLoginResult extends AbsLoginRecvMessage{
	
	public String mSecurityCode;      //安全认证码 

	
	@Override
	protected void setSubData(DataParser dp) throws ConvertDataException {

		mAck = dp.parseLong();
		// Trimmed here and again in AppLoginProgress before parseLong. A blank code becomes empty
		// and fails that parse.
		mSecurityCode = dp.parseString(11).trim();

	}
	
	@Override
	public boolean isLoginSuccess() {
		return mAck == 1;
	}

	@Override
	public String toString() {
		return "SMessageAppLoginResult [mAck=" + mAck + ", mSecurityCode="
				+ mSecurityCode + ", mLen=" + mLen + ", mCmd=" + mCmd
				+ ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}

	

}
