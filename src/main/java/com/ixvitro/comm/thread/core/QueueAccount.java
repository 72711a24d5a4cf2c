package com.ixvitro.comm.thread.core;

/**
 * The account (name and password) a queue logs in with.
 */
public class QueueAccount {

	private String accountName;

	private String accountPwd;

	public QueueAccount(String accountName, String accountPwd) {
		this.accountName = accountName;
		this.accountPwd = accountPwd;
	}
}
