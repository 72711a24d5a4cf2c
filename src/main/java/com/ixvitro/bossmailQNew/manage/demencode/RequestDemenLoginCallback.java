/*
 * Callback for login replies that behaves like RequestDemenCallback: the reply is parsed as
 * SMessageLoginCodeResult and printed, and nothing is stored.
 */
package com.ixvitro.bossmailQNew.manage.demencode;

import com.ixvitro.bossmailQNew.socket.data.demencode.SMessageLoginCodeResult;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class RequestDemenLoginCallback implements IDemenMessageCallback {

	@Override
	public void handleResult(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessageLoginCodeResult codeResult = new SMessageLoginCodeResult();
		codeResult.convertByDp(dp);
		ZzyUtil.printMessage("SMessageLoginCodeResult:" + codeResult);
	}

	/**
	 * Left empty, so a failed login send is silently dropped.
	 */
	@Override
	public void handleNetUnavailable() {
		
	}

}
