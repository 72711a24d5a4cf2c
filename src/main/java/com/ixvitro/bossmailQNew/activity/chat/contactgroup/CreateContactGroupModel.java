/*
 * Supplies the contact-group variant of the create-group screen, with the title and input hint
 * taken from resources. On confirm it sends an add request through a new ContactGroupManager, with
 * a callback bound to the activity and the entered name. Cancel does nothing, and no dialog text
 * is supplied.
 */
package com.ixvitro.bossmailQNew.activity.chat.contactgroup;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.activity.create.CreateContactGroupMessageCallback;
import com.ixvitro.bossmailQNew.activity.create.CreateModel;
import com.ixvitro.bossmailQNew.manage.contactgroup.ContactGroupManager;

import java.io.IOException;

public class CreateContactGroupModel extends CreateModel{
	
	public CreateContactGroupModel(CreateGroupActivity act) {
		super(act);
	}

	@Override
	public String getTitleName() {
		return activity.getResources().getString(R.string.create_contact_group_tltle);
	}

	@Override
	public String getInputHintText() {
		return activity.getResources().getString(R.string.please_input_contact_group_name);
	}

	@Override
	public void comfirmAdd(String name) {
		ContactGroupManager cgm = new ContactGroupManager();
		CreateContactGroupMessageCallback cmc = new CreateContactGroupMessageCallback(activity,name);
		try {
			// An IOException from the request is only printed, so the caller sees no error.
			cgm.requestAdd(name,cmc);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelComfirm() {		
	}

	@Override
	public String getDialogText() {
		// No confirmation text is supplied for this create flow.
		return null;
	}
}
