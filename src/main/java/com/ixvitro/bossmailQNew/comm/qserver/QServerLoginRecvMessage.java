/*
 * Parses the server's login reply into public fields; setSubData must read them in exactly the
 * order and sizes the server writes, and isLoginSuccess reports success only when the
 * acknowledgement is 1.
 */
package com.ixvitro.bossmailQNew.comm.qserver;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;

public class QServerLoginRecvMessage extends AbsLoginRecvMessage {
	public short last_login_type;
	public long last_login_city;
	public long last_login_ip;
	public long this_login_ip;
	public long last_login_time;
	public String mSecurityCode;
	public long mClientId;
	

	public boolean isLoginSuccess() {
		return mAck == 1L;
	}


	@Override
	protected void setSubData(DataParser dp) throws ConvertDataException {
		mAck = dp.parseLong();
		last_login_type = dp.parseShort();
		dp.parseShort(); // 跳过未使用的字段
		last_login_city = dp.parseLong();
		last_login_ip = dp.parseLong();
		this_login_ip = dp.parseLong();
		last_login_time = dp.parseLong();
		// The security code is read with parseString(11); QserverLoginProgress later parses its
		// trimmed text into a long for the communicator.
		mSecurityCode = dp.parseString(11);
		mClientId = dp.parseLong();
	}


	@Override
	public String toString() {
		return "QServerLoginRecvMessage [last_login_type=" + last_login_type
				+ ", last_login_city=" + last_login_city + ", last_login_ip="
				+ last_login_ip + ", this_login_ip=" + this_login_ip
				+ ", last_login_time=" + last_login_time + ", mSecurityCode="
				+ mSecurityCode + ", mClientId=" + mClientId + ", mAck=" + mAck
				+ ", mLen=" + mLen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}

	

}
