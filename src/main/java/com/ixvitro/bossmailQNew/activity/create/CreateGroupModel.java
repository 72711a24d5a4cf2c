/*
 * Provides the ordinary-group wording for CreateGroupActivity. Confirming sends only the group
 * name through CreateGroupManager, and CreateGroupMessageCallback later posts 207 or 208 to the
 * activity.
 */
package com.ixvitro.bossmailQNew.activity.create;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.manage.group.CreateGroupManager;

import java.io.IOException;

public class CreateGroupModel extends CreateModel{

	public CreateGroupModel(CreateGroupActivity activity) {
		super(activity);
	}

	@Override
	public String getTitleName() {
		return activity.getResources().getString(R.string.create_group);
	}

	@Override
	public String getInputHintText() {
		return activity.getResources().getString(R.string.please_input_group_name);
	}

	@Override
	public void cancelComfirm() {

	}

	@Override
	public void comfirmAdd(String name) {
		CreateGroupManager cgm = new CreateGroupManager();
		// The name is passed to the callback as well because the reply parser needs it.
		CreateGroupMessageCallback messageCallback = new CreateGroupMessageCallback(activity,name);
		try {
			cgm.sendRequest(name, messageCallback);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getDialogText() {
		return activity.getResources().getString(R.string.create_group);
	}

}
