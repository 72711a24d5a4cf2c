/*
 * Background watcher that reloads system properties every 5 s. When no account is current but the
 * stored login state is nonzero, it logs the first saved account in again, using the same steps as
 * the service's autoLoadData. It loops until interrupted. test runs the login steps once without
 * the state check.
 */
package com.ixvitro.bossmailQNew.service;

import android.content.Context;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 定时器供检测全局数据 
 *
 */
public class CheckGlobleDataThread extends Thread{

	public static final int SLEEP_TIME = 5000; //5s
	
	private static final Logger logger = Logger.getLogger("");
	
	private Context context;
	
	public CheckGlobleDataThread(Context context){
		this.context = context;
	}
	
	@Override
	public void run() {	
		//定时检测当前账号是否存在，如果不存在重新登录
		while(true){
			SystemSetting.getInstance().loadSystemProperty(context);
			
			int loginState = SystemSetting.getInstance().getLoginState();
			
			// Example: currentAccount null with loginState 1 triggers the login; loginState 0, or
			// any current account, skips it.
			if(GlobalData.currentAccount == null && loginState != 0){
				logger.info("reInit data[loginState]:"+loginState);
				List<Account> accounts = SystemSetting.getInstance().readAccountFromSp(context);
				Account autoLoginAccount = null;
				if (accounts.size() > 0) {
					autoLoginAccount = accounts.get(0);
				}
				
				if (autoLoginAccount != null) {

					autoLoginAccount.initQueueConf();
					autoLoginAccount.loadAccountCacheData(true);
										
					//登录
					BQQueueManager.getInstance().getSendMessageList("QServer").login(null);
				}
			}
			
			try {
				// An interrupt (the service's onDestroy) ends the loop.
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	
	
	/**
	 * Differs from the loop body: it reads accounts with GlobalData.globalContext, ignores the
	 * login state and sets the QServer session id to 1 before login.
	 */
	public static void test(){
		System.out.println("testLogin...");
		
		List<Account> accounts = SystemSetting.getInstance().readAccountFromSp(GlobalData.globalContext);
		Account autoLoginAccount = null;
		if (accounts.size() > 0) {
			autoLoginAccount = accounts.get(0);
		}
		
		if (autoLoginAccount != null) {

			autoLoginAccount.initQueueConf();
			autoLoginAccount.loadAccountCacheData(true);
								
			BQQueueManager.getInstance().getSendMessageList("QServer").setSessionId(1L);
			//登录
			BQQueueManager.getInstance().getSendMessageList("QServer").login(null);
			
		}
		
	}

	
}
