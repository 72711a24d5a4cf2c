/*
 * Login thread for the login screen. On failure it restores the saved account through LoginModel
 * and sends message 106 with the error code. After the base save, it also writes the account to
 * preferences, and success needs no extra step.
 */
package com.ixvitro.bossmailQNew.activity.login;

import android.os.Message;

import com.ixvitro.bossmailQNew.data.entity.Account;

import org.apache.log4j.Logger;

/**
 *  登录线程
 * 
 *
 */
public class LoginThread extends SuperLoginThread {
	private static final Logger logger = Logger.getLogger(LoginThread.class);
	/**
	 * 登录页面对应的model对象
	 */
	private LoginModel loginModel;

	public LoginThread(Account account, LoginModel model,
			boolean isToastNetInfo) {
		super(account, isToastNetInfo);
		loginModel = model;
	}

	@Override
	protected void doLoginSuccess() {

	}

	@Override
	protected void doLoginFailure(int errCode) {
		logger.info("login failed...");

		loginModel.readAccountFromSp();
		Message msg = new Message();
		msg.what = 106;
		msg.arg1 = errCode;
		loginModel.sendMessage(msg);
	}

	@Override
	protected void saveLoginData() {
		super.saveLoginData();
		loginModel.saveAccountToSp(account);
	}
}
