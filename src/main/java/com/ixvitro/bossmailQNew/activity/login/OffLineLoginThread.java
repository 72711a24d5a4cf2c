/*
 * Sets up global state after a login that needs no network step. run first makes the given account
 * the current one in GlobalData, loads its saved login settings, gives it a placeholder person and
 * stamps the login time. It then loads each data cache and, if asked, saves the login state.
 * Despite the name it is not a Thread: run executes on whichever thread calls it. saveLoginData
 * runs before initCacheData, so the current account is already set in GlobalData when the caches
 * load.
 */
package com.ixvitro.bossmailQNew.activity.login;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.EmptyPerson;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.DateUtil;

/***
 * 登陆后初始化相关数据
 */
public class OffLineLoginThread {

	private Account account;
	/**
	 * When true, run also records the login state in SystemSetting after both data steps finish.
	 */
	private boolean isNeedSaveLoginState;

	public OffLineLoginThread(Account account, boolean isNeedSaveLoginState) {
		this.account = account;
		this.isNeedSaveLoginState = isNeedSaveLoginState;
	}

	protected void saveLoginData() {
		// =====当前帐号、person==

		GlobalData.currentAccount = this.account;
		// Settings are read only after the account becomes the global current account, so
		// this.account and GlobalData.currentAccount are the same object being filled in.
		GlobalData.currentAccount.readLoginSettingFromSp(GlobalData.globalContext);// 读取登陆配置信息
		// Replaces any person already on the account.
		GlobalData.currentAccount.person = new EmptyPerson(
				GlobalData.currentAccount); // 这样最少保证有一个个人信息

		// Written through this.account, which is the same object as GlobalData.currentAccount
		// after the assignment above.
		account.lastLoginTime = DateUtil.getNowDate(); // 时间日期格式
	}

	protected void initCacheData() {
		// =====将所有数据模块的数据都缓存一下=====
		// 初始化各个数据类缓存、域、部门、自定义组、讨论组、联系人组等
		DomainGroupCache.initData();
		DepartmentCache.initData();
		CustomGroupCache.getInstance().loadData();
		GroupCache.getInstance().loadData();
		BaseChatCache.initData();
		ContactGroupCache.getInstance().loadData();
	}

	public void run() {
		saveLoginData();
		initCacheData();
		if (isNeedSaveLoginState) {
			// If saveLoginData or any cache load throws, this line is never reached and the saved
			// login state stays unchanged.
			SystemSetting.getInstance().setLoginState(1); // 将登陆状态设置为登陆
		}
	}

}
