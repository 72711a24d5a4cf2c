/*
 * Rename model for a work group. Confirming sends the group and new name through
 * ModifyGroupManager. An inner callback turns the reply code into a handler message for the
 * activity: 1304, 1306 or 1305. No duplicate-name check is made, and cancelling does nothing.
 */
package com.ixvitro.bossmailQNew.activity.rename;

import android.os.Message;

import com.ixvitro.bossmailQNew.activity.EditActivity;
import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.manage.group.ModifyGroupManager;

import java.io.IOException;
import com.ixvitro.comm.thread.data.ConvertDataException;

public class RenameWorkGroupModel extends RenameModel {
	private Group group;
	public RenameWorkGroupModel(EditActivity activity,Group group) {
		super(activity);
		this.group = group;
	}

	@Override
	public void comfirmEdit(String name) {
		ModifyGroupManager manager = new ModifyGroupManager();
		ModifyGroupCallback callback = new ModifyGroupCallback(name);
		try {
			manager.sendRequest(group, name, callback);
		} catch (IOException e) {
			e.printStackTrace();
			// A send IOException is routed through the callback's own failure path, so the
			// activity still gets the 1305 message it gets for other send failures.
			callback.doSendFailure();
		}
	}

	@Override
	public void cancelComfirm() {
		
	}

	@Override
	public boolean checkExist(String name) {
		// Always false, so any name reaches comfirmEdit without a local clash check.
		return false;
	}
	
	/**
	 * Inner, non-static class: it reads the outer activity and group, so it reports to the screen
	 * and group this model was built with.
	 */
	private class ModifyGroupCallback implements IMessageCallBack{
		private String name;
		public ModifyGroupCallback(String name){
			this.name = name;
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
			ModifyGroupManager mgm = new ModifyGroupManager();
			// The reply is checked against the group's sId and the requested name. Codes map as in
			// the other rename callbacks: 0 gives 1304, 3 gives 1306, and anything else gives
			// 1305.
			long result = mgm.executeResult(data,group.sId,name);
			Message msg = activity.getHandlerMessage();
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
}
