/*
 * Sends a code-based login request for a desktop client, using the current account's login name
 * and password, and maps the reply to handler message codes on the activity. PCLoginCallback
 * decodes the reply with DemenCodeManager: 0 gives 1201, 2 gives 1203, 3 gives 1206 and any other
 * value 1202. A network failure gives 1204.
 */
package com.ixvitro.bossmailQNew.activity.pclogin;

import android.os.Message;

import com.ixvitro.bossmailQNew.activity.PCLoginActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.demencode.DemenCodeManager;
import com.ixvitro.bossmailQNew.manage.demencode.IDemenMessageCallback;
import com.ixvitro.comm.thread.data.ConvertDataException;

public class PCLoginModel {
	private PCLoginActivity activity;
	public PCLoginModel(PCLoginActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * GlobalData.currentAccount must be set before this is called; each call creates a new manager
	 * and a new callback.
	 */
	public void executePCLogin(String demencode, String deviceName, int deviceType) {
		DemenCodeManager demenManager = new DemenCodeManager();
		PCLoginCallback callback = new PCLoginCallback();
		demenManager.requestDemenLogin(demencode, GlobalData.currentAccount.loginName, GlobalData.currentAccount.password, deviceName, deviceType, callback);
	}
	
	public class PCLoginCallback implements IDemenMessageCallback {

		@Override
		public void handleResult(byte[] result) throws ConvertDataException {
			DemenCodeManager demenManager = new DemenCodeManager();
			long res = demenManager.handleDemenLogin(result);
			if(res == 0l) {
				Message msg = activity.getHandlerMessage();
				msg.what = 1201;
				msg.sendToTarget();
			}else if(res == 2l) {
				Message msg = activity.getHandlerMessage();
				msg.what = 1203;
				msg.sendToTarget();
			}else if(res == 3l) {
				Message msg = activity.getHandlerMessage();
				msg.what = 1206;
				msg.sendToTarget();
			}else {
				Message msg = activity.getHandlerMessage();
				msg.what = 1202;
				msg.sendToTarget();
			}
		}

		@Override
		public void handleNetUnavailable() {
			Message msg = activity.getHandlerMessage();
			msg.what = 1204;
			msg.sendToTarget();
		}
		
	}
	
}
