package com.ixvitro.comm.thread;

import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;

/**
 * Description: 登录结果的监听
 * 
 */
public interface ILoginResultListener {
	/**
	 * 登录成功
	 * 
	 * @param message
	 */
	void onLoginSuccess(AbsLoginRecvMessage  message);

	/**
	 * 登录失败
	 * 
	 * @param loginCode
	 * @param e
	 */
	void onLoginFailure(long loginCode, Exception e);
}
