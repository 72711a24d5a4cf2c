/*
 * Runs at most one loop that retries login for the current account, running a BackLoginThread and
 * joining it. While the network is down it polls every 2 seconds. It stops when there is no
 * account or IS_ACCOUNT_ONLINE is 0. After each failed try it waits 20 seconds in four 5-second
 * steps.
 */
package com.ixvitro.bossmailQNew.manage.thread;

import com.ixvitro.bossmailQNew.activity.login.BackLoginThread;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

public class ReLoginThread extends Thread {
	private static final Logger logger = Logger.getLogger(ReLoginThread.class);
	private int tryCount;
	/**
	 * Cleared only when run() ends, so a call to startThread() while the loop is alive goes to
	 * reloginNow() instead.
	 */
	private static boolean isRun = false;
	public static boolean isCheck = false;
	public static void startThread(){
		if(!isRun){
			isRun = true;
			logger.info("start relogin thread...");
			ReLoginThread thread = new ReLoginThread();
			thread.start();
		
		}else{
			reloginNow();
		}
	}
	private static int add = 0;
	
	@Override
	public void run() {
		while(true){
			ZzyUtil.printMessage("trycount:" + tryCount);
			if(GlobalData.currentAccount == null){
				break;
			}
			if(!ZzyUtil.isSystemNetAvailable(GlobalData.appContext)){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					logger.info("ReloginThread is InterruptedException");
					e.printStackTrace();
				}
				continue;
			}
			if(tryCount <= 5 && GlobalData.IS_ACCOUNT_ONLINE != 0){
				BackLoginThread thread = new BackLoginThread(GlobalData.currentAccount, false);
				thread.start();
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(GlobalData.IS_ACCOUNT_ONLINE != 0){
					tryCount++;
					try {
						// add counts finished 5-second sleeps; reloginNow() sets it to 4, so the
						// wait ends after the current sleep.
						while(add<4){
							Thread.sleep(5000);
							add++;
						}
						add = 0;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ZzyUtil.printMessage("re  trycount:" + tryCount);
				}
				continue;
			}else{
				if(GlobalData.IS_ACCOUNT_ONLINE == 0){
					break;
				}else{
					// Tries 0 to 5 make six attempts; the counter then resets here and a new round
					// of six begins.
					tryCount = 0;
					continue;
				}
			}
		}
		isRun = false;
		isCheck = false;
	}

	private static void reloginNow() {
		add = 4;
	}
}
