/*
 * Reacts to connectivity broadcasts. When the system reports a network and an account is current
 * with an online flag other than 0 or 1, it sends a new QServer login. On every broadcast, with or
 * without a network, it calls the registered net-change callback.
 */
package com.ixvitro.bossmailQNew.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvitro.bossmailQNew.callback.INetChangeCallBack;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import org.apache.log4j.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	 private static final Logger logger = Logger.getLogger(ConnectionChangeReceiver.class);  
	 
	 /**
	  * One static callback shared by all instances. Setting it replaces the previous one, and null
	  * turns the notification off.
	  */
	 static INetChangeCallBack mNetChangeCallBack; 
	 
	 public static void setNetChangeCallBack(INetChangeCallBack mNetChangeCallBack) {
		ConnectionChangeReceiver.mNetChangeCallBack = mNetChangeCallBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean isSystemNetAvailable = ZzyUtil.isSystemNetAvailable(context);
		logger.info("isSystemNetAvailable="+isSystemNetAvailable);
		
		// Example: IS_ACCOUNT_ONLINE 2 with a current account logs in again; 0 or 1 does nothing.
		if(isSystemNetAvailable){
			//有网络，如果已登录则重新登录，未登录则逻辑不理
			if(GlobalData.currentAccount != null && (GlobalData.IS_ACCOUNT_ONLINE != 0) && (GlobalData.IS_ACCOUNT_ONLINE != 1)){
				logger.info("ReLoginThread start");
				//重新登录
				BQQueueManager.getInstance().getSendMessageList("QServer").login(null);
			}
		}
		
		if(mNetChangeCallBack != null){
			mNetChangeCallBack.netChange();
		}
	}	


}
