/*
 * Handles the server reply for ordinary group creation. CreateGroupManager parses the response
 * with the requested name, and the outcome is posted to CreateGroupActivity as 207 with the new id
 * or 208. A send failure also posts 208.
 */
package com.ixvitro.bossmailQNew.activity.create;

import android.os.Message;

import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.manage.group.CreateGroupManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class CreateGroupMessageCallback implements IMessageCallBack{
	private CreateGroupActivity activity;
	private String name;
	public CreateGroupMessageCallback (CreateGroupActivity activity,String name){
		this.activity = activity;
		this.name = name;
	}
	@Override
	public void doSendSuccess(byte[] data) {

	}

	@Override
	public void doSendFailure() {
		Message msg = activity.getHandlerMessage();
		msg.what = 208;
		msg.sendToTarget();
	}

	@Override
	public void handleResult(byte[] data) throws ConvertDataException {
		CreateGroupManager cgm = new CreateGroupManager();
		// A null group means the reply did not yield a created group, and it is reported as 208.
		Group group = cgm.execute(data,name);
		Message msg = activity.getHandlerMessage();
		if(group != null){
			msg.what = 207;
			// sId is cast to int, so only its low 32 bits travel in arg1.
			msg.arg1 = (int)group.sId;
		}else{
			msg.what = 208;
		}
		msg.sendToTarget();
	}

}
