/*
 * Base login thread that runs one account login and then brings the app online. run holds a
 * class-wide lock and returns early when the account is null or already online. Otherwise it may
 * resolve server info, sends the login request and branches on the ack code. Codes 1 and 4 mean
 * success, codes 2, 3, 9 and 10 delete the stored account, and any other code is a failure.
 * Subclasses change this flow through protected hooks that all run inside the lock:
 * shouldGetServerInfo, saveLoginData, initCacheData, doLoginSuccess and doLoginFailure.
 */
package com.ixvitro.bossmailQNew.activity.login;

import android.os.Message;
import android.util.Log;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.ServersInfo;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.EmptyPerson;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.manage.AccountLoginManager;
import com.ixvitro.bossmailQNew.manage.DomainManager;
import com.ixvitro.bossmailQNew.manage.PCLoginManager;
import com.ixvitro.bossmailQNew.manage.ServerManager;
import com.ixvitro.bossmailQNew.manage.thread.Communicator;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.bossmailQNew.service.AlarmReceiver;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.data.ReceviceSMessageAck;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 父登录线程
 * 
 *
 */
public class SuperLoginThread extends Thread{
	private static final Logger logger = Logger.getLogger(SuperLoginThread.class);
	/**
	 * A static zero-length array used only as a monitor. It is shared by every instance,
	 * subclasses included, so two logins never run at once.
	 */
	private static byte[] lock = new byte[0];
	
	protected Account account;
	protected boolean isToastNetInfo;
	
	public SuperLoginThread(Account account,boolean isToastNetInfo){
		this.account = account;
		this.isToastNetInfo = isToastNetInfo;
	}
	
	@Override
	public void run(){
		synchronized (lock) {
			
			if (this.account == null) 
			    return;
			logger.info("start login thread:" + (this.account != null ? account.loginName : null));
			
			// 0 means online, so a second login thread just reports success without contacting the
			// server.
			if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
				logger.warn("you have login sucess...");
				doLoginSuccess();
				return;
			}
			// From here on, every path clears isLogining and calls notifyEndLogin before it
			// returns, including each early exit below.
			account.isLogining = true;
			//发送正在登录状态
			PCLoginManager.notifyStartLogin();
			
			// These failures are reported only when isToastNetInfo is set, otherwise the thread
			// ends silently. The codes are -1 for no server info, 101 for state 1 or 2, 103 for
			// state 3, and -2 further down for no ack.
			if (shouldGetServerInfo()) {
				ServersInfo serverInfo = ServerManager.getServers(account.loginName);
				if (serverInfo == null) {
					logger.info("serverInfo is null");
					account.isLogining = false;
					PCLoginManager.notifyEndLogin();
					if (isToastNetInfo)
					    doLoginFailure(-1);
					return;
				}
				if (serverInfo.state == 1
						|| serverInfo.state == 2) {
					account.isLogining = false;
					PCLoginManager.notifyEndLogin();
					if (isToastNetInfo)
					    doLoginFailure(101);
					return;
				} else if (serverInfo.state == 3) {
					account.isLogining = false;
					PCLoginManager.notifyEndLogin();
					if (isToastNetInfo)
					    doLoginFailure(103);
					return;
				}
			}
			// Blocks this thread until the server answers or the request fails with a null ack.
			ReceviceSMessageAck ack = login();
			account.isLogining = false;
			//发送不是登录状态
			PCLoginManager.notifyEndLogin();
			
			if (ack == null) {
				if (isToastNetInfo)
				    doLoginFailure(-2);
				return;
			}
			logger.info("ack.mAck:" + ack.mAck);
			if (ack.mAck == 1L
					|| ack.mAck == 4L) {
				// 登录成功,加载其他初始化数据
				logger.info("login success...");
				// Both codes log in, but only ack 1 allows sending. For example, ack 4 leaves
				// isAllowSend false.
				GlobalData.isAllowSend = ack.mAck == 1L ? true
						: false;
				logger.info("GlobalData.isAllowSend:"+GlobalData.isAllowSend);
				GlobalData.mSessionID = ack.mSessionID;
				GlobalData.IS_ACCOUNT_ONLINE = 0;
				Communicator.getInstance().setConnected(true);
				GlobalData.lastSeqnum = 0;
				// saveLoginData runs first so that GlobalData.currentAccount holds this account
				// before caches load, threads start and doLoginSuccess runs.
				saveLoginData();
				boolean isReload = false;
				// false lets subclasses such as BackLoginThread skip reloading caches.
				initCacheData(isReload);
				startThreads();
				
				doLoginSuccess();
				
				getOtherDatas();
				
				SystemSetting.getInstance().setLoginState(2);
				// 客户端不在前台时通知栏提醒
				if (GlobalData.appContext != null) {
					// appContext is preferred, and globalContext is used only when appContext is
					// null. The network notification appears only when the client is not in front.
					if (!ZzyUtil.isClientRunTop(GlobalData.appContext)) {
						NotificationHelper
								.notificationNetwork(GlobalData.appContext);
					}
				} else if (GlobalData.globalContext != null) {
					if (!ZzyUtil.isClientRunTop(GlobalData.globalContext)) {
						NotificationHelper
								.notificationNetwork(GlobalData.globalContext);
					}
				}
			} else if (ack.mAck == 2L
					|| ack.mAck == 3L
					|| ack.mAck == 9L
					|| ack.mAck == 10L) {

				// The stored account is removed with whichever context is available, trying
				// appContext first.
				if (this.account != null) {
					if (GlobalData.appContext != null) {
						this.account.deleteAccountFromSp(
								GlobalData.appContext, true);
					} else if (GlobalData.globalContext != null) {
						this.account
								.deleteAccountFromSp(
										GlobalData.globalContext, true);
					}
				}

				// With a current account and a live progressHandler, the ack is mapped to a
				// progress message and IS_ACCOUNT_ONLINE becomes 1. Ack 2 sends 3, ack 3 sends 4,
				// ack 9 sends 9 and ack 10 sends 10.
				if (GlobalData.currentAccount != null
						&& GlobalData.appContext != null
						&& GlobalData.appContext.progressHandler != null) {
					GlobalData.IS_ACCOUNT_ONLINE = 1;
					int what = 9;
					if (ack.mAck == 2L) {
						what = 3;
					} else if (ack.mAck == 3L) {
						what = 4;
					} else if (ack.mAck == 10L) {
						what = 10;
					} else if (ack.mAck == 9L) {
						what = 9;
					}
					GlobalData.appContext.progressHandler.sendEmptyMessage(what);
				} else {
					// Unlike the failures above, these calls pass the raw ack code and ignore
					// isToastNetInfo.
					doLoginFailure((int) ack.mAck);
				}
			} else {
				doLoginFailure((int) ack.mAck);
			}
		}
	}
	protected void doLoginSuccess(){
		
	}
	/**
	 * The default failure path posts message 106 with the code to the application.
	 */
	protected void doLoginFailure(int errCode){
		logger.info("login failed...");
		sendShowMessage(106, errCode);
		ZzyUtil.printMessage("login failed");
	}
	/**
	 * 登录成功后初始化其他数据 功能
	 */
	protected void getOtherDatas() {
		try {// 同步通讯录，获取域组织结构
			
			// IS_FRESH_DATA and message 8 announce the directory refresh before the domain request
			// goes out. PersonCache.online runs even when that request throws IOException.
			GlobalData.IS_FRESH_DATA = true;
			sendShowMessage(8, 0);
			PersonCache.notifyStartRefresh();
			DomainManager domainManager = new DomainManager();
			domainManager.sendRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ZzyUtil.printMessage("is connected:"
				+ Communicator.getInstance().isConnected());
		PersonCache.online();
	}

	/**
	 * 发送登录请求，并返回应答
	 */
	private ReceviceSMessageAck login() {
		AccountLoginManager am = new AccountLoginManager();
		return am.AccountLogin(account);

	}

	/**
	 * getInstance is called only to make sure the send-queue singleton exists. The heartbeat alarm
	 * uses appContext, and reConnect runs only when isReLogin is set.
	 */
	protected void startThreads() {
		logger.info("startThreads...");
		// start SendMessageList thread
		SendMessageList.getInstance();
		// 开启心跳
		AlarmReceiver.sendAlarm(GlobalData.appContext);
		if (SendMessageList.isReLogin == true) {
			SendMessageList.getInstance().reConnect();
		}
	}
	
	/**
	 * islogin is not read here; only overrides use it. The last server mode is restored only when
	 * the organization configuration has a nonzero update time, and the six caches then load in
	 * the order written.
	 */
	protected  void initCacheData(boolean islogin) {
    	// 组织结构配置已更新过时，沿用上次的服务器模式
    	if(SystemSetting.getInstance().getOrganizationConfUpdateTime() != 0)
    	GlobalData.serverMode = SystemSetting.getInstance()
    			.getLastServerMode();
    	
        DomainGroupCache.initData();
        DepartmentCache.initData();
		
        CustomGroupCache.getInstance().loadData();
        BaseChatCache.initData();
        
		    GroupCache.getInstance().loadData();
		    ContactGroupCache.getInstance().loadData();
    }

	
	/**
	 * Makes this account the global current account, reloads its settings through globalContext,
	 * attaches an EmptyPerson and records the login time.
	 */
	protected void saveLoginData(){
		// 设置当前登录人信息
		GlobalData.currentAccount = account;
		GlobalData.currentAccount.readLoginSettingFromSp(GlobalData.globalContext);
		GlobalData.currentAccount.person = new EmptyPerson(
				GlobalData.currentAccount);
		// 登录时间记录到currentAccount
		GlobalData.currentAccount.lastLoginTime = DateUtil.getNowDate();
		
	}
	/**
	 * The base always asks ServerManager first; BackLoginThread asks only when no server address
	 * is set.
	 */
	protected boolean shouldGetServerInfo() {
		return true;
	}
	
	/**
	 * Takes the application from appContext, or else casts globalContext to CrashApplication, then
	 * posts what and arg1 to it.
	 */
	private void sendShowMessage(int msgID,int errCode) {
		CrashApplication app = null;
		if (GlobalData.appContext != null) {
			app = (CrashApplication) GlobalData.appContext
					.getApplication();
		} else if (GlobalData.globalContext != null) {
			app = (CrashApplication) GlobalData.globalContext;
		}
		Message msg = new Message();
		msg.what = msgID;
		msg.arg1 = errCode;
		app.sendMessage(msg);
	}
	
}
