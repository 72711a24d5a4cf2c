/*
 * Builds names directly from the user name given by the caller.
 */
package com.ixvitro.comm.thread.qroute;

public class WebMailServiceMode extends ServiceMode{

	private String userName;
	public WebMailServiceMode(){
		serviceMode = ServiceMode.MODE_WEB_MAIL;
	}

	@Override
	public String getSingalName(String userName) {
		// Cached here so getOtherServerLoginName returns null until this method has run.
		this.userName = userName;
		return userName;
	}

	@Override
	public String getOtherServerLoginName() {
		return userName;
	}

	@Override
	public String getDomainName(String userNam) {
		int pos = userNam.indexOf("@");
		return userNam.substring(pos+1);
	}

	@Override
	public boolean IS_MODE_AUTO_REGISTER() {
		return false;
	}

}
