/*
 * Offline re-login: run never contacts the server. It saves login data, loads caches through the
 * inherited no-argument initCacheData, then sets IS_ACCOUNT_ONLINE to 2. The success and failure
 * hooks do nothing.
 */
package com.ixvitro.bossmailQNew.activity.login;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;

/**
 * 离线数据重登录
 * 
 *
 */
public class OffLineReLoginThread extends OffLineLoginThread {
	
	public OffLineReLoginThread(Account account) {
		super(account, false);
	}

	protected void doLoginSuccess() {
		
	}

	protected void doLoginFailure(int errCode) {
		
	}
	
	@Override
	protected void saveLoginData() {
		super.saveLoginData();
	}
	
	@Override
	public void run() {
		saveLoginData();
		initCacheData();
		GlobalData.IS_ACCOUNT_ONLINE = 2;
	}
}
