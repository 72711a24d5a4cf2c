/*
 * Holds the saved login accounts read from shared preferences and the currently selected account.
 * It logs in online through the "QServer" queue, or offline against a stored encoded password, and
 * fetches trial accounts on a background thread. Results reach the UI as Handler messages: 103
 * after a successful login, 106 on failure, 107 when the current account changes, and 150 or 151
 * from the trial flow. Saved accounts use at most five slots numbered 0 to 4.
 */
package com.ixvitro.bossmailQNew.activity.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.TrialServerInfo;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.socket.data.SMesageGetTrialAccountResult;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.ILoginResultListener;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LoginModel {
	private List<Account> accounts;
	public Context activity;
	private Handler handler;
	private Account currentAccount;
	private Logger logger = Logger.getLogger("");

	public LoginModel(Context context, Handler handler) {
		this.activity = context;
		this.handler = handler;
		accounts = new ArrayList<Account>();
	}

	public void setCurrentAccount(Account account) {
		this.currentAccount = account;
		sendMessage(107);
	}

	/* 读取帐号 */
	public void readAccountFromSp() {
		// The list is refilled in place rather than replaced, so references returned earlier by
		// getAccounts see the new contents. The current account becomes the first saved one, or
		// null when none is saved.
		accounts.clear();
		accounts.addAll(SystemSetting.getInstance().readAccountFromSp(activity));
		currentAccount = (accounts.size() > 0 ? accounts.get(0) : null);
	}

	/* 保存帐号到sharedpreferences */
	public void saveAccountToSp(Account account) {
		// Trial accounts use separate storage. A known name reuses its stored slot index and
		// rewrites only the stored record, leaving the in-memory entry unchanged. A new name goes
		// through addAccountToSp.
		if (!GlobalData.isFreeTrialAccount) {
			int flag = containsAccount(account.singleName);
			if (flag >= 0) {
				logger.info("update account to sp:" + account);
				account.index = accounts.get(flag).index;
				account.saveAccountToSp(activity);
			} else {
				addAccountToSp(account);
			}
		} else {
			account.saveTrialAccountToSp(activity);
		}
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public Account getAccountByName(String loginName) {
		for (int i = 0; i < accounts.size(); i++) {
			Account account = accounts.get(i);
			if (account.singleName.equals(loginName)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * The match on singleName is exact and case-sensitive; the method returns the first matching
	 * position, or -1.
	 */
	public int containsAccount(String loginName) {
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).singleName.equals(loginName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 功能描述：account是否可以本地登录
	 */
	public boolean canOfflineLogin(String account) {
		// Returns true only if a non-empty value is stored under the account name, which
		// saveTrialAccountAndmCode also writes for trial accounts.
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
		String encodePwd = sharedPreferences.getString(account, "");
		return encodePwd.length() >= 1;
	}

	/**
	 * 功能描述：离线登录
	 */
	public boolean offlineLogin(Account account) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
		String encodePwd = sharedPreferences.getString(account.singleName, "");
		// The stored value is decoded with ZzyUtil.decodeFun and must equal the typed password
		// exactly.
		String decodePwd = ZzyUtil.decodeFun(encodePwd);
		if (decodePwd.equals(account.password)) {
			return true;
		}
		return false;
	}

	/**
	 * 功能描述：登录在线
	 */
	public void login(Account account) {
		// The account's queue settings are applied before the login request; the outcome arrives
		// later through LoginResultListener.
		account.initQueueConf();
		BQQueueManager.getInstance().getSendMessageList("QServer").login(new LoginResultListener(account));
	}
	private class LoginResultListener implements ILoginResultListener{
		private Account mAccount;
		public LoginResultListener(Account account) {
			this.mAccount = account;
		}

		@Override
		public void onLoginFailure(long paramLong, Exception paramException) {
			// Reloading restores the saved list and resets the current account to the first one.
			// arg1 carries the error code cast to int.
			readAccountFromSp();
			Message msg = new Message();
			msg.what = 106;
			msg.arg1 = (int) paramLong;
			sendMessage(msg);
			BQQueueManager.getInstance().release();
		}

		@Override
		public void onLoginSuccess(AbsLoginRecvMessage paramAbsLoginRecvMessage) {
			// 密码正确则保存
			saveAccountToSp(mAccount);
			// The account is saved before its cache data loads, and 103 is sent only after both
			// steps.
			mAccount.loadAccountCacheData(true);
			sendMessage(103);
		}
		
	}

	// 获取试用帐号
	public void GetTrialAccount(final Context context) {
		// Runs the trial server lookup and trial login off the calling thread and posts the
		// results to the handler. When loginTrial returns null it has already sent 106 or 150, and
		// 151 still follows with a null obj.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TrialServerInfo trialInfo = null;
				trialInfo = TrialServerInfo.getTrialServers();
				Message msg = new Message();
				if (null == trialInfo) {
					msg.what = 106;
					msg.arg1 = -1;
					handler.sendMessage(msg);
					return;
				}
				Account account = loginTrial(trialInfo);
				msg.what = 151;
				msg.obj = account;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Account loginTrial(TrialServerInfo trialServerInfo) {
		Account account = SystemSetting.getInstance().readTrialAccountFromSp(
				GlobalData.globalContext);
		// 重新初始化mcode
		SharedPreferences sp = GlobalData.globalContext.getSharedPreferences(
				GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
		String mcode = sp.getString(GlobalConstant.SP_ACCOUNT_TRIAL_MCODE, "");
		final SMesageGetTrialAccountResult tryMsg = SMesageGetTrialAccountResult
				.TrialLogin(trialServerInfo, account.singleName, mcode);
		if (null == tryMsg) {
			Message msg = new Message();
			msg.what = 106;
			msg.arg1 = -1;
			handler.sendMessage(msg);
			return null;
		}
		// An mRet of 1 ends the flow with message 150, and nothing is saved.
		if (tryMsg.mRet == 1L) {
			handler.sendEmptyMessage(150);
			return null;
		}
		saveTrialAccountAndmCode(GlobalData.globalContext, tryMsg);

		Account returnAccount = new Account();
		returnAccount.loginName = tryMsg.mAccount;
		returnAccount.password = tryMsg.mPasswd;
		return returnAccount;
	}

	// 保存试用帐号及mcode
	public void saveTrialAccountAndmCode(Context context,
			SMesageGetTrialAccountResult msg) {
		SharedPreferences sp = context.getSharedPreferences(
				GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The encoded password is stored twice: under the trial key, and under the account name
		// itself, which is the key the offline checks read.
		editor.putString(GlobalConstant.SP_ACCOUNT_TRIAL_MCODE, msg.mCode);
		editor.putString(GlobalConstant.SP_ACCOUNT_TRIAL_LOGIN_NAME,
				msg.mAccount);
		editor.putString(GlobalConstant.SP_ACCOUNT_TRIAL_PWD,
				ZzyUtil.encodeFun(msg.mPasswd.getBytes()));
		editor.putString(msg.mAccount,
				ZzyUtil.encodeFun(msg.mPasswd.getBytes()));
		editor.commit();
	}

	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void sendMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	public void sendMessage(int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private void addAccountToSp(Account account) {
		// With saved slots {0, 1} the new index is 4, because the loop keeps the highest free
		// slot. With five saved accounts, the entry at position 4, the one furthest from the
		// front, is dropped and its slot reused. In both cases the new account goes to the front.
		int accountCounts = accounts.size();
		// 最多保存5个账号
		if (accountCounts < 5) {
			// 取最后一个未被占用的序号
			int index = 0;
			for (int i = 0; i < 5; i++) {
				int j;
				for (j = 0; j < accountCounts; j++) {
					if (accounts.get(j).index == i) {
						break;
					}
				}
				if (j == accountCounts) {
					index = i;
				}
			}
			account.index = index;
		} else {
			account.index = accounts.get(4).index;
			accounts.remove(4);
		}
		accounts.add(0, account);
		logger.info("add account to sp:" + account);
		account.saveAccountToSp(activity);
	}

	/* 删除帐号 */
	public void deleteAccount(Account account, boolean deleteLocal) {
		// After removal the first remaining account becomes current, or a blank account with
		// isRemPwd set when the list is empty. setCurrentAccount then sends 107.
		accounts.remove(account);
		account.deleteAccountFromSp(activity, deleteLocal);
		if (accounts.size() > 0) {
			currentAccount = accounts.get(0);
		} else {
			this.currentAccount = new Account();
			currentAccount.isRemPwd = true;
		}
		setCurrentAccount(currentAccount);
	}

	public Account getCurrentAccount() {
		return this.currentAccount;
	}
}
