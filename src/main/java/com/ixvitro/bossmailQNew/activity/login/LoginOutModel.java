/*
 * Ends a session in one of three ways. logOutAndExit asks for confirmation in a dialog, then runs
 * exitAndStopServiceWithoutTip, which hangs up any call, sends logouts while online, stops the
 * upgrade service and returns to LoginActivity with an is_exit flag. logOutLogic hangs up and
 * sends logouts only when online, waits briefly for them, then releases the queues, closes the
 * database and clears cached data before returning to LoginActivity. toOffLine only marks the
 * account offline and disconnects the three server queues.
 */
package com.ixvitro.bossmailQNew.activity.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.IgnoreAutoReplyPersonCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.manage.LogoutManager;
import com.ixvitro.bossmailQNew.manage.mserver.MserverLogoutManager;
import com.ixvitro.bossmailQNew.service.UpgradeAppService;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class LoginOutModel {
	private static final Logger logger = Logger.getLogger("");
	/**
	 * This is an inner, non-static class, so logOutAndExit creates a LoginOutModel instance in
	 * order to build it.
	 */
	class ExitButtionClickListener implements View.OnClickListener {
		private Context context;
		private ZzyDialog dialog;

		public ExitButtionClickListener(Context context, ZzyDialog dialog) {
			super();
			this.context = context;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			exitAndStopServiceWithoutTip(context);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	public static void logOutAndExit(Context context) {
		logger.info("LoginOutModel.class...logOutAndExit()");
		ZzyDialog dialog = new ZzyDialog(context);
		dialog.setContentText(R.string.loginout_dialog_message);
		LoginOutModel loginOutModel = new LoginOutModel();
		ExitButtionClickListener confirmButtionClickListener = loginOutModel.new ExitButtionClickListener(
				context, dialog);
		dialog.setConfirmBtnListener(confirmButtionClickListener);
		dialog.show();
	}

	/* 退出并且停止服务(不用提示) */
	public static void exitAndStopServiceWithoutTip(Context context) {
		// Here calls are hung up in every case, whereas logOutLogic does so only when online with
		// a network.
		VoipQServerCommunication.newInstance().checkVoipStateToHoldUp(-1);//转接 通话过程中 挂断
		VoipQServerCommunicator.newInstance().forceHoldUp();
		logger.info("LoginOutModel.class...exitAndStopServiceWithoutTip()");
		//发登出
		if(GlobalData.IS_ACCOUNT_ONLINE == 0 && ZzyUtil.isSystemNetAvailable(context)){
			LogoutManager logoutManager = new LogoutManager();
			MserverLogoutManager mserverLogoutManager = new MserverLogoutManager();
			try {
				logoutManager.sendRequest();
				mserverLogoutManager.sendRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		//停止后台升级服务
		UpgradeAppService.finish();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("is_exit", true);
		context.startActivity(intent);
	}
	
	/**
	 * 功能描述：退出逻辑
	 */
	public static void logOutLogic(Context context) throws IOException {
		logger.info("LoginOutModel.class...logOutLogic()");
		SystemSetting.getInstance().setLoginState(0);
		// Without a network connection no logout is sent, and cleanup starts at once.
		if(GlobalData.IS_ACCOUNT_ONLINE == 0 && ZzyUtil.isSystemNetAvailable(context)){
			//通话过程中退出直接释放资源
			VoipQServerCommunication.newInstance().checkVoipStateToHoldUp(-1);//转接 通话过程中 挂断
			VoipQServerCommunicator.newInstance().forceHoldUp();
			// Both logouts must reach the servers (acked, or failed) before the queues are released.
			final CountDownLatch sent = new CountDownLatch(2);
			IMessageCallBack done = new IMessageCallBack() {
				public void doSendSuccess(byte[] mRecvBuffer) { sent.countDown(); }
				public void doSendFailure() { sent.countDown(); }
				public void handleResult(byte[] mRecvBuffer) {}
			};
			LogoutManager logoutManager = new LogoutManager();
			logoutManager.sendRequest(done);
			MserverLogoutManager mserverLogoutManager = new MserverLogoutManager();
			mserverLogoutManager.sendRequest(done);
			try {
				// The wait ends after both callbacks or after three seconds, whichever comes
				// first; a timeout or an interrupt does not stop the cleanup. An IOException from
				// either sendRequest leaves the method before the queues are released.
				sent.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		//释放队列
		BQQueueManager.getInstance().release();
		GlobalData.IS_ACCOUNT_ONLINE = 1;
		ZzyUtil.closeDatabase();
		GlobalData.emptyData();
		IgnoreAutoReplyPersonCache.clearIgnorePersonIds();
		SystemSetting.getInstance().setSkipLogin(false);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	/**
	 * 功能描述：下线
	 */
	public static void toOffLine(boolean isNet) throws IOException {
		// The login state and online flag change before any network step, so they are set even if
		// the logout request throws. When it throws, the queues stay connected.
		SystemSetting.getInstance().setLoginState(0);
		GlobalData.IS_ACCOUNT_ONLINE = 1;
		if(isNet){
			LogoutManager logoutManager = new LogoutManager();
			logoutManager.sendRequest();
		}
		PersonCache.offlineAllPerson();
		BQQueueManager.getInstance().getSendMessageList("QServer").disConnect(0,0);
		BQQueueManager.getInstance().getSendMessageList("AppServer").disConnect(0,0);
		BQQueueManager.getInstance().getSendMessageList("MServer").disConnect(0,0);
	}
}
