/*
 * Restarts data loading. It clears the message-sync received flag and marks data as refreshing. It
 * then posts a progress message with flag 8 and progress 0 to the application and sends a
 * DomainManager request.
 */
package com.ixvitro.bossmailQNew.manage;

import android.os.Message;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager;
import com.ixvitro.bossmailQNew.service.CrashApplication;

import java.io.IOException;

/**
 * 重新刷新
 */
public class RefreshManager {

	public void sendRequet() throws IOException {
		MessageSyncManager.hasReceived = false;
		GlobalData.IS_FRESH_DATA = true;
		// The message is posted before the request is queued, so the progress display starts
		// first.
		sendShowMessage(8, 0);
		
		new DomainManager().sendRequest();
	}
	
	/**
	 * The application is taken from appContext first, else from globalContext; with both null,
	 * cApp is still null when sendMessage is called.
	 */
	private void sendShowMessage(int flag, int progress){
		CrashApplication cApp = null;
    	if(GlobalData.appContext!= null){
    		cApp = (CrashApplication) GlobalData.appContext.getApplication();
    	}else if(GlobalData.globalContext!= null){
    		cApp = (CrashApplication) GlobalData.globalContext;
    	}
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = progress;
		cApp.sendMessage(msg);
	}
}
