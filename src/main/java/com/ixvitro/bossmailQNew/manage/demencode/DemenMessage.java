/*
 * Base for demen messages that routes the connection's outcome to an optional callback. Reply
 * bytes go to handleResult and a send failure to handleNetUnavailable, and a null callback drops
 * both.
 */
package com.ixvitro.bossmailQNew.manage.demencode;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;

public abstract class DemenMessage extends Message {

	private IDemenMessageCallback icallback;
	
	public DemenMessage(IDemenMessageCallback icallback){
		this.icallback = icallback;
	}

	public void handleResult(byte[] buff) throws ConvertDataException {
		if(icallback != null){
			icallback.handleResult(buff);
		}
	}
	
	public void handleSendFailure(){
		if(icallback != null){
			icallback.handleNetUnavailable();
		}
	}

}
