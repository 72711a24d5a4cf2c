/*
 * Reports the result of a contact-group rename request to an EditActivity through messages from
 * its handler. The group and new name are fixed at construction and passed to
 * ContactGroupManager.executeEdit along with the reply bytes.
 */
package com.ixvitro.bossmailQNew.activity.rename;

import android.os.Message;

import com.ixvitro.bossmailQNew.activity.EditActivity;
import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.manage.contactgroup.ContactGroupManager;
import com.ixvitro.comm.thread.data.ConvertDataException;

public class EditContactGroupCallback implements IMessageCallBack {
	private EditActivity activity;
	private String name;
	private ContactGroup cg;
	public EditContactGroupCallback(ContactGroup cg,String name,EditActivity activity){
		this.cg = cg;
		this.name = name;
		this.activity = activity;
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
		long result = cgm.executeEdit(name, cg, data);
		Message msg = activity.getHandlerMessage();
		// The result code picks the message: 0 gives 1304, 3 gives 1306, and anything else gives
		// 1305, the same value a send failure posts.
		if(result == 0){
			msg.what = 1304;
		}else if(result == 3){
			msg.what = 1306;
		}else{
			msg.what = 1305;
		}
		msg.sendToTarget();
	}
}
