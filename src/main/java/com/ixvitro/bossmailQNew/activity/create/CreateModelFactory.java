/*
 * Maps an integer kind to the CreateModel that CreateGroupActivity should use: 0 for a custom
 * group, 1 for an ordinary group, 2 for a contact group and 4 for a custom group built from
 * multi-chat members.
 */
package com.ixvitro.bossmailQNew.activity.create;

import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.activity.chat.contactgroup.CreateContactGroupModel;

public class CreateModelFactory {
	public static CreateModel getCreateModel(int type , CreateGroupActivity activity){
		CreateModel cm;
		switch (type) {
			case 0:
				cm = new CreateCustomGroupModel(activity);
				break;
			case 1:
				cm = new CreateGroupModel(activity);
				break;
			case 2:
				cm = new CreateContactGroupModel(activity);
				break;
			case 4:
				cm = new CreateCustomGroupFromMultiChatModel(activity);
				break;
			// Any other value, including 3 or negative numbers, falls back to the ordinary group
			// model, so the factory never returns null.
			default:
				cm = new CreateGroupModel(activity);
				break;
		}
		
		return cm;
	}
}
