/*
 * Reports the outcome of a receipt request for one announcement to a Handler as an empty message.
 * handleResult passes the reply to AfficheHandlerManager.executeAfficheReceipt and posts 1702 when
 * it returns status 0, and 1703 for any other status. A send failure also posts 1703, so the
 * handler gets one code for both failure paths.
 */
package com.ixvitro.bossmailQNew.activity.affiche;

import android.os.Handler;

import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class AfficheReceiptMessageCallback implements IMessageCallBack{

	private Handler handler;
	private long afficheId;
	
	public AfficheReceiptMessageCallback(long afficheId, Handler handler) {
		this.afficheId = afficheId;
		this.handler = handler;
	}

	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(1703);
	}

	@Override
	public void doSendSuccess(byte[] result) {
		
	}

	@Override
	public void handleResult(byte[] result) throws ConvertDataException {
		AfficheHandlerManager afficheHandlerManager = new AfficheHandlerManager();
		
		long status = afficheHandlerManager.executeAfficheReceipt(result, afficheId);
		if (status == 0L) {
			handler.sendEmptyMessage(1702);
		} else {
			handler.sendEmptyMessage(1703);
		}
	}
	
}
