/*
 * Static helpers that start the background service, load system settings, log in through a fresh
 * LoginModel and open a person's info page from an account code. toFindPersonInfo tries the local
 * PersonCache first, then a search queued on the "QServer" send list, and reports each outcome to
 * the caller's Handler as a message code.
 */
package com.ixvitro.bossmailQNew.activity.jump;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.login.LoginModel;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.service.BossmailQService;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactSelectMultipleTwo;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.IOException;

public class ExtJumpAction {
	/**
	 * Handler code sent after a cached match opens the info page, so the caller can close its own
	 * screen.
	 */
	public static final int TO_FINISH_ACTIVITY = 20;

	/* 跳转到人员信息界面 */
	public static void toPersonInfo(Context context, long personId) {
		ZzyUtil.toPersonInfo(context, personId, 0);
	}

	public static void initService(Context context) {
		context.startService(new Intent(context.getApplicationContext(),
				BossmailQService.class));
		ZzyUtil.printMessage("startSipService");
	}

	/* 加载系统参数 */
	public static void loadSystemSetting(Context context) {
		// 系统参数
		SystemSetting setting = SystemSetting.getInstance();
		setting.loadSystemProperty(context.getApplicationContext());
		setting.setLoginState1(0,
				context.getApplicationContext());
	}

	public static void loginAccount(Context context, Handler handler,
			Account account) {
		// readAccountFromSp must run before login, so that a successful login can find a saved
		// account with the same name and reuse its slot.
		LoginModel loginModel = new LoginModel(context, handler);
		loginModel.readAccountFromSp();
		loginModel.login(account);
	}

	public static void toFindPersonInfo(Context context, String bossmailCode,
			Handler mHandler) {
		Person person = PersonCache.getPersonByAccount(bossmailCode);
		// A cached person whose type is false opens directly. A cached person with type true still
		// goes through the server search when the network is up.
		if (person != null && !person.type) {
			toPersonInfo(context, person.personId);
			mHandler.sendEmptyMessage(TO_FINISH_ACTIVITY);
			return;
		}
		/* 先检查网络状态 */
		if (ZzyUtil.ToastForNetState(context, false)) {
			try {
				SMessageContactSelectMultipleTwo msg = new SMessageContactSelectMultipleTwo(
						bossmailCode, null, null, 0, 1, 0, 2, 1);
				msg.setmCallback(new FindFriendMessageCallback(mHandler));
				BQQueueManager.getInstance()
						.getSendMessageList("QServer")
						.putMessage(msg);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(275);
			}
		} else {
			// This is the fallback when there is no network. Only a cached person with type true
			// opens here, and without the finish message; anything else gets code 275.
			if (person != null && person.type) {
				toPersonInfo(context, person.personId);
			} else {
				mHandler.sendEmptyMessage(275);
			}
		}
	}
}
