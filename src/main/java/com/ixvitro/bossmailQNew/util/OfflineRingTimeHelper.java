/*
 * A lazily created singleton counts ring calls; end turns a count above one into a single message
 * with what 551 sent to CrashApplication, then resets.
 */
package com.ixvitro.bossmailQNew.util;

import android.os.Message;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.service.CrashApplication;

/**
 * 离线状态下的处理帮助类（用于处理几秒内收到多条消息，只通知一次）
 */
public class OfflineRingTimeHelper {
	
	private static OfflineRingTimeHelper instance ;
	private long recvTime;
	// 间隔十秒
	private static final int RINGINTERVAL = 10;
	private int num = 0;
	
	
	private OfflineRingTimeHelper(){}
	
	public static OfflineRingTimeHelper getInstance(){
		if(instance == null )
			instance = new OfflineRingTimeHelper();
		return instance;
	}
	
	public void end(){
		// A count of 0 or 1 posts nothing and just resets the state.
		if(num<=1){
			recvTime = 0;
			num = 0;
			return;
		}
		// This early return leaves num and recvTime unchanged, so the count carries over to the
		// next end call.
		if(GlobalData.currentAccount.isPCLogined && !GlobalData.currentAccount.isNotifyNewMsg){//PC在线状态下
			return;
		}
		
		long currTime = System.currentTimeMillis();
		// Posts only when at least RINGINTERVAL × 1000 = 10 000 ms have passed since recvTime.
		if(currTime - recvTime >= 1000 * RINGINTERVAL){
			Message message = new Message();
			message.what = 551;
			((CrashApplication)GlobalData.globalContext).sendMessage(message);
		}
		recvTime = 0;
		num = 0;
	}
	
	public void ring(){
		num++;
	}
	public boolean isRing(){
		return false;
	}
	
	public void setLoadMore(boolean isLoadMore){
	}
	
}
