/*
 * Handles the server reply for custom-group creation. It passes the original group data and the
 * response to CreatCustomManager, then posts 235 with the new id or 236 to CreateGroupActivity.
 * Send failures also post 236.
 */
package com.ixvitro.bossmailQNew.activity.create;

import android.os.Message;

import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.manage.custom.CreatCustomManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class CreateCustomMessageCallback implements IMessageCallBack{
	protected CreateGroupActivity activity;
	/**
	 * The group object that was sent, handed back to the parser together with the separate name,
	 * member and order values.
	 */
	protected CustomGroup customGroup;
	protected String name;
	protected String member;
	protected long orderId;
	public CreateCustomMessageCallback (CreateGroupActivity activity,CustomGroup customGroup,String name,String member,long orderId){
		this.activity = activity;
		this.customGroup = customGroup;
		this.name = name;
		this.member = member;
		this.orderId = orderId;
	}
	@Override
	public void doSendSuccess(byte[] data) {

	}

	@Override
	public void doSendFailure() {
		Message msg = activity.getHandlerMessage();
		msg.what = 236;
		msg.sendToTarget();
	}

	@Override
	public void handleResult(byte[] data) throws ConvertDataException {
		CreatCustomManager cgm = new CreatCustomManager();
		// execute returns a CustomGroup on success or null otherwise, and null is reported the
		// same way as a send failure.
		CustomGroup cg = cgm.execute(data,customGroup ,name ,member, orderId);
		Message msg = activity.getHandlerMessage();
		if(cg != null){
			msg.what = 235;
			// The long sId is narrowed to int for arg1, so only its low 32 bits reach the handler.
			msg.arg1 = (int)cg.sId;
		}else{
			msg.what = 236;
		}
		msg.sendToTarget();
	}

}
