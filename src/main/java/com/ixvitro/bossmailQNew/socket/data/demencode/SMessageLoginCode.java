/*
 * Login code request with command 20003, sent through the DemenMessage path. The callback goes to
 * the base class and the session id is forced to zero.
 */
package com.ixvitro.bossmailQNew.socket.data.demencode;

import com.ixvitro.bossmailQNew.manage.demencode.DemenMessage;
import com.ixvitro.bossmailQNew.manage.demencode.IDemenMessageCallback;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageLoginCode extends DemenMessage {
	String code;

	public SMessageLoginCode(String code ,IDemenMessageCallback callback ) {
    	super(callback);
		this.code = code;
		mCmd = 20003;
		mSessionID = 0;
	}


	@Override
	protected void setSubByte(SendMessageBuilder smb) throws IOException {
		// The code is written with a size argument of 11, the same size SMessageLoginCodeResult
		// uses to read it back.
		smb.addNode(code, 11);
	}

	@Override
	public String toString() {
		return "SMessageLoginCode [code=" + code + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}

}
