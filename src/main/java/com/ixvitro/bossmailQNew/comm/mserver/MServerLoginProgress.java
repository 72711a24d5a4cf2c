/*
 * Runs the MServer login using server info entry 10. The communicator is re-pointed to that
 * server, a MserverLoginMessage is sent, and the reply is parsed into SMessageMServerLoginResult.
 * Unlike the app variant, no value from the reply is copied onto the communicator.
 */
package com.ixvitro.bossmailQNew.comm.mserver;

import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.core.Communicator;
import com.ixvitro.comm.thread.core.LoginProgress;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;
import com.ixvitro.comm.thread.qroute.ServerInfo;

public class MServerLoginProgress extends LoginProgress {

	public MServerLoginProgress(Communicator comm) {
		super(comm);
	}

	@Override
	protected boolean checkShouldDoLogin() {
		ServerInfo si = getServerInfo();
		// The communicator is re-initialised before the connection check. Login then proceeds only
		// while the QServer send list is connected.
		if (si != null) {
			comm.init(si.getIp(), si.getPort());
			return BQQueueManager.getInstance()
					.getSendMessageList("QServer").isConnected();
		}
		return false;
	}

	@Override
	protected Message getLoginMessage() {
		return new MserverLoginMessage();
	}

	@Override
	protected AbsLoginRecvMessage handleLoginResult(DataParser dp)
			throws ConvertDataException {
		SMessageMServerLoginResult ra = new SMessageMServerLoginResult();
		// A parse failure reaches the LoginProgress caller as the same exception.
		try {
			ra.convertByDp(dp);
		} catch (ConvertDataException e) {
			throw e;
		}
		return ra;
	}

	@Override
	protected ServerInfo getServerInfo() {
		return BQQueueManager.getInstance().getServerInfo(10);
	}

}
