/*
 * Runs the login step for the connection described by server info entry 11. It points the
 * communicator at that server, sends an SMessageAppLogin, and parses the reply into an
 * SMessageAppLoginResult whose security code is stored on the communicator.
 */
package com.ixvitro.bossmailQNew.comm.app;

import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.core.Communicator;
import com.ixvitro.comm.thread.core.LoginProgress;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;
import com.ixvitro.comm.thread.qroute.ServerInfo;

public class AppLoginProgress extends LoginProgress {

	public AppLoginProgress(Communicator comm) {
		super(comm);
	}

	@Override
	protected boolean checkShouldDoLogin() {
		ServerInfo si = getServerInfo();
		// With no server info the login is skipped. Otherwise the communicator is re-pointed
		// first, and login goes ahead only while the QServer send list reports connected.
		if (si != null) {
			comm.init(si.getIp(), si.getPort());
			return BQQueueManager.getInstance()
					.getSendMessageList("QServer").isConnected();
		}
		return false;
	}

	@Override
	protected Message getLoginMessage() {
		return new SMessageAppLogin();
	}

	@Override
	protected ServerInfo getServerInfo() {
		return BQQueueManager.getInstance().getServerInfo(11);
	}

	@Override
	protected AbsLoginRecvMessage handleLoginResult(DataParser dp)
			throws ConvertDataException {
		SMessageAppLoginResult ra = new SMessageAppLoginResult();
		ra.convertByDp(dp);

		// If the security code does not parse as a decimal long, its stack trace is printed and no
		// code is set, but the parsed result is still returned.
		try {
			comm.setmSecurityCode(Long.parseLong(ra.mSecurityCode.trim()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ra;
	}

}
