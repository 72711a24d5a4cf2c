/*
 * Network callback for deleting one custom group. The reply bytes and the group go to
 * DeleteCustomManager; a result of 0 sends message 230 carrying the group's sId, and any other
 * result or a send failure sends 231.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.manage.custom.DeleteCustomManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class DelCustomMessageCallback implements IMessageCallBack {
	private Handler handler;
	private CustomGroup customGroup;

	public DelCustomMessageCallback(Handler handler, CustomGroup customGroup) {
		this.handler = handler ;
		this.customGroup = customGroup ;
	}
	
	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(231) ;
	}

	/**
	 * Does nothing; the outcome is reported from handleResult or doSendFailure.
	 */
	@Override
	public void doSendSuccess(byte[] result) {
		
	}

	@Override
	public void handleResult(byte[] result) throws ConvertDataException {
	    DeleteCustomManager manager = new DeleteCustomManager() ;
	    long res = manager.execute(result, customGroup) ;
	    if(res == 0L) {
	    	Message msg = new Message() ;
	    	msg.what = 230 ;
	    	msg.obj = customGroup.sId ;
	    	handler.sendMessage(msg) ;
	    } else {
	    	handler.sendEmptyMessage(231) ;
	    }
	}

}
