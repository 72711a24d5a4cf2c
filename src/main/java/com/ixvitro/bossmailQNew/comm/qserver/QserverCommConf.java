/*
 * Supplies the fixed command codes the communication layer uses for heartbeat, login, empty,
 * logout and maximum command, and creates a QserverLoginProgress bound to this account and these
 * queue settings for a communicator.
 */
package com.ixvitro.bossmailQNew.comm.qserver;

import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.comm.thread.conf.QueueConf;
import com.ixvitro.comm.thread.core.CommConfiguration;
import com.ixvitro.comm.thread.core.Communicator;
import com.ixvitro.comm.thread.core.LoginProgress;

public class QserverCommConf implements CommConfiguration {
	private Account account ;
	private QueueConf conf;
	
	public QserverCommConf(Account account,QueueConf conf) {
		this.account = account;
		this.conf = conf;
	}
	

	@Override
	public short getHeartCmd() {
		return 7;
	}

	@Override
	public short getLoginCmd() {
		return 4;
	}

	@Override
	public short getNoneCmd() {
		return 0;
	}

	@Override
	public short getLogoutCmd() {
		// Code 5 is also the code handleSMessage routes to LogoutManager.
		return 5;
	}

	@Override
	public short getMaxCmd() {
		// Same value as LoginMessage.mMaxCmd.
		return 272;
	}

	@Override
	public LoginProgress createLoginProgress(Communicator comm) {
		return new QserverLoginProgress(comm,account,conf);
	}

}
