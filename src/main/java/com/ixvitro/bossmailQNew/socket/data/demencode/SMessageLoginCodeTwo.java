/*
 * Login request with command 20005 that sends a code, a user name and a password as sized fields,
 * with session id zero. The constructor decides how the password is stored, and toString masks it.
 */
package com.ixvitro.bossmailQNew.socket.data.demencode;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.demencode.DemenMessage;
import com.ixvitro.bossmailQNew.manage.demencode.IDemenMessageCallback;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageLoginCodeTwo extends DemenMessage {
	public String code;
	public String userName;
	public String password;

	public SMessageLoginCodeTwo(String code, String userName, String password ,IDemenMessageCallback callback ) {
    	super(callback);
    	this.code = code;
		this.userName = userName;
		// Regular accounts send the MD5 of the password and free trial accounts send it as given.
		// The flag is read once here, so changing it later does not change a message that already
		// exists.
		if(! GlobalData.isFreeTrialAccount){
			this.password=MD5.md5(password);
		}else{
			this.password =password;
		}
		
		mCmd = 20005;
		mSessionID = 0;
	}

	@Override
	protected void setSubByte(SendMessageBuilder smb) throws IOException {
		smb.addNode(code, 11);
		smb.addNode(userName, 260);
		smb.addNode(password, 36);
	}
	@Override
	public String toString() {
		return "SMessageLoginCodeTwo [code=" + code + ", userName=" + userName + ", password=******" + ", mlen="
				+ mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}
	

}
