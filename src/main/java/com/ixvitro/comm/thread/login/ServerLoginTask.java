/*
 * Callable that runs the login held in a LoginProgress; call invokes processLogin and returns 1
 * whenever that returns without throwing.
 */
package com.ixvitro.comm.thread.login;

import com.ixvitro.comm.thread.core.LoginProgress;

import java.util.concurrent.Callable;

/**
 * 登陆任务
 *
 */
public class ServerLoginTask implements Callable<Integer> {
	private LoginProgress loginProgress;

	public ServerLoginTask(LoginProgress loginProgrss){
		this.loginProgress = loginProgrss;
	}
	@Override
	public Integer call() {
		loginProgress.processLogin();
		return 1;
	}
}
