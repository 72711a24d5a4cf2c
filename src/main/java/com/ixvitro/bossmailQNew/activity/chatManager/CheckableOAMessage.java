package com.ixvitro.bossmailQNew.activity.chatManager;

import com.ixvitro.bossmailQNew.data.entity.OAMessage;

/**
 * One OA message row of the manager list with its check state.
 */
public class CheckableOAMessage implements ICheckable {

	public OAMessage oaMessage;
	private boolean isChecked;

	public CheckableOAMessage(OAMessage oaMessage) {
		this.oaMessage = oaMessage;
	}

	@Override
	public void setChecked(boolean isCHecked) {
		this.isChecked = isCHecked;
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

}
