/*
 * Reacts only to a failed send of a full-refresh request. If GlobalData marks a refresh as in
 * progress, it clears that flag and posts message 306 with arg1 0 through the application object.
 * Success and reply bytes are ignored.
 */
package com.ixvitro.bossmailQNew.callback;

import android.os.Message;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 全量刷新消息的callback
 * 
 */
public class AllRefreshMessageCallBack implements IMessageCallBack{
	
	public AllRefreshMessageCallBack(){
	}

	@Override
	public void doSendSuccess(byte[] result) {
	
	}

	@Override
	public void doSendFailure() {
		// Checking and clearing the flag together means only the first failure during a pending
		// refresh posts 306.
		if (GlobalData.IS_FRESH_DATA) {
			GlobalData.IS_FRESH_DATA = false;
			sendShowMessage(306, 0);	
		}
	}
	
	/**
	 * Prefers the application of appContext and falls back to globalContext, returning null when
	 * neither is set.
	 */
	private CrashApplication getContext() {
		CrashApplication context = null;
		if (GlobalData.appContext != null) {
			context = (CrashApplication) GlobalData.appContext.getApplication();
		} else if (GlobalData.globalContext != null) {
			context = (CrashApplication) GlobalData.globalContext;
		}
		return context;
	}
	
	private void sendShowMessage(int msgWhat, int msgArg1) {
		CrashApplication context = getContext();
		Message message = new Message();
		message.what = msgWhat;
		message.arg1 = msgArg1;
		context.sendMessage(message);
	}

	@Override
	public void handleResult(byte[] result){
		
	}
}
