/*
 * Reports the result of a contact-group delete request to an EditActivity through messages from
 * its handler. A send failure, or any non-zero result from ContactGroupManager.executeDelete,
 * posts what 1305. A zero result posts 1307.
 */
package com.ixvitro.bossmailQNew.activity.rename;

import android.os.Message;

import com.ixvitro.bossmailQNew.activity.EditActivity;
import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.manage.contactgroup.ContactGroupManager;
import com.ixvitro.comm.thread.data.ConvertDataException;

public class DeleteContactGroupCallback implements IMessageCallBack{
	private EditActivity activity;
	private ContactGroup cg;
	public DeleteContactGroupCallback(EditActivity activity,ContactGroup cg){
		this.activity = activity;
		this.cg = cg;
	}
	@Override
	public void doSendSuccess(byte[] data) {
		
	}

	@Override
	public void doSendFailure() {
		Message msg = activity.getHandlerMessage();
		msg.what = 1305;
		msg.sendToTarget();
	}

	@Override
	public void handleResult(byte[] data) throws ConvertDataException {
		ContactGroupManager cgm = new ContactGroupManager();
		long result = cgm.executeDelete(cg.id, data);
		// Result 3 and every other non-zero code send the same 1305 message, so only 0 reaches the
		// 1307 branch.
		if(result == 0){
			Message msg = activity.getHandlerMessage();
			msg.what = 1307;
			msg.sendToTarget();
		}else if(result == 3){
			Message msg = activity.getHandlerMessage();
			msg.what = 1305;
			msg.sendToTarget();
		}else{
			Message msg = activity.getHandlerMessage();
			msg.what = 1305;
			msg.sendToTarget();
		}
	}

}
