/*
 * Handles the reply to the read report for one announcement, keeping that announcement's id for
 * when the reply arrives. Only handleResult acts: it hands the reply bytes and the id to
 * AfficheHandlerManager.executeAfficheRead, while send failure and send success do nothing.
 */
package com.ixvitro.bossmailQNew.activity.affiche;

import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class AfficheReadMessageCallback implements IMessageCallBack{
	private long afficheId;
	
	public AfficheReadMessageCallback(long afficheId) {
		this.afficheId = afficheId;
	}

	@Override
	public void doSendFailure() {
	}

	@Override
	public void doSendSuccess(byte[] result) {
	}

	@Override
	public void handleResult(byte[] result) throws ConvertDataException {
		AfficheHandlerManager afficheHandlerManager = new AfficheHandlerManager();
		afficheHandlerManager.executeAfficheRead(result, afficheId);
	}
}
