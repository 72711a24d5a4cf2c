/*
 * Background re-login: it asks for server info only when Q_SERVER_IP is empty, never stores login
 * data, and reloads caches only when passed true. The base run passes false, so a successful
 * background login keeps the existing caches.
 */
package com.ixvitro.bossmailQNew.activity.login;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;

/**
 * 后台重新登录
 * 
 *
 */
public class BackLoginThread extends SuperLoginThread {

	public BackLoginThread(Account account, boolean isToastNetInfo) {
		super(account, isToastNetInfo);
	}

	@Override
	protected boolean shouldGetServerInfo() {
		return GlobalData.Q_SERVER_IP.equals("");
	}

	/**
	 * 重写父类方法--后台重新登录时不保存登录数据
	 */
	@Override
	protected void saveLoginData() {
	}

	@Override
	protected void initCacheData(boolean islogin) {
		if (islogin == true) {
			super.initCacheData(islogin);
		}
	}
}
