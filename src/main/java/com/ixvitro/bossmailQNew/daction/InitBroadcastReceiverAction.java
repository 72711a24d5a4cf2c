/*
 * Wraps an activity in the two-step action. doAction runs its loadDataInBack, and doAferAction
 * runs its updateViewAfterLoadData, so loading and view update stay separate steps.
 */
package com.ixvitro.bossmailQNew.daction;

import com.ixvitro.bossmailQNew.activity.BroadCastMesReplyActivity;

public class InitBroadcastReceiverAction implements DialogAsyncAction {

	private BroadCastMesReplyActivity activity;
	
	public InitBroadcastReceiverAction(BroadCastMesReplyActivity in_activity) {
		activity=in_activity;
	}

	@Override
	public void doAction() {
		activity.loadDataInBack();
	}

	@Override
	public void doAferAction() {
		activity.updateViewAfterLoadData();
	}

}
