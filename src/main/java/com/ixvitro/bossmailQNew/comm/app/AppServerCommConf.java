/*
 * Supplies the login progress and fixed command codes for the app server connection, creating a
 * new AppLoginProgress for each communicator passed in.
 */
package com.ixvitro.bossmailQNew.comm.app;

import com.ixvitro.comm.thread.core.CommConfiguration;
import com.ixvitro.comm.thread.core.Communicator;
import com.ixvitro.comm.thread.core.LoginProgress;

public class AppServerCommConf implements CommConfiguration {

	@Override
	public LoginProgress createLoginProgress(Communicator comm) {
		return new AppLoginProgress(comm);
	}

	@Override
	public short getNoneCmd() {
		return 30001;
	}

	@Override
	public short getHeartCmd() {
		return 30006;
	}

	@Override
	public short getLoginCmd() {
		return 30003;
	}

	@Override
	public short getLogoutCmd() {
		return 30004;
	}

	@Override
	public short getMaxCmd() {
		// Same value as the mMaxCmd that SMessageAppLogin sends.
		return 32021;
	}

}
