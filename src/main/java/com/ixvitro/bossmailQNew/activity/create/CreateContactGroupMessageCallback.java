/*
 * Receives the server's reply to a contact-group creation request and reports the outcome to
 * CreateGroupActivity by posting a handler Message. A send failure and an unrecognized result both
 * post 1302.
 */
package com.ixvitro.bossmailQNew.activity.create;

import android.os.Message;

import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.manage.contactgroup.ContactGroupManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class CreateContactGroupMessageCallback implements IMessageCallBack{
	private CreateGroupActivity activity;
	private String name;
	public CreateContactGroupMessageCallback(CreateGroupActivity activity,String name){
		this.activity = activity;
		this.name = name;
	}
	@Override
	public void doSendSuccess(byte[] data) {

	}

	@Override
	public void doSendFailure() {
		// getHandlerMessage supplies a Message bound to the activity's handler, so sendToTarget
		// delivers it there.
		Message msg = activity.getHandlerMessage();
		msg.what = 1302;
		msg.sendToTarget();
	}

	@Override
	public void handleResult(byte[] data) throws ConvertDataException {
		ContactGroupManager csm = new ContactGroupManager();
		// executeAdd parses the reply and returns a status code. Status 0 posts 1301 and carries
		// the group name in obj, status 1 posts 1303, and any other value posts 1302.
		short type = csm.executeAdd(data,name);
		Message msg = activity.getHandlerMessage();
		if(type == 0){
			msg.what = 1301;
			msg.obj = name;
		}else if(type == 1){
			msg.what = 1303;
		}else{
			msg.what = 1302;
		}
		msg.sendToTarget();
	}

}
