/*
 * Configures the MServer connection: the login progress is an MServerLoginProgress, the heartbeat
 * is command 12 and the maximum command is 100.
 */
package com.ixvitro.bossmailQNew.comm.mserver;

import com.ixvitro.comm.thread.core.CommConfiguration;
import com.ixvitro.comm.thread.core.Communicator;
import com.ixvitro.comm.thread.core.LoginProgress;

public class MserverCommConf implements CommConfiguration {

	@Override
	public LoginProgress createLoginProgress(Communicator comm) {
		return new MServerLoginProgress(comm);
	}

	@Override
	public short getNoneCmd() {
		return 0;
	}

	@Override
	public short getHeartCmd() {
		return 12;
	}

	@Override
	public short getLoginCmd() {
		// Login and logout both use 32767, the largest short value.
		return 32767;
	}

	@Override
	public short getLogoutCmd() {
		return 32767;
	}

	@Override
	public short getMaxCmd() {
		return 100;
	}

}
