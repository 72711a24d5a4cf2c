/*
 * A single-button notice: the message appears with cancel hidden, confirm only finishes the
 * activity, and handleCancel stays empty since its button cannot be pressed.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.view.View;

import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;

public class VoipFailNetDialogModel extends AbsDialogActModel {
	
	private String message;
	
	public VoipFailNetDialogModel(ZzyDialogActivity activity,String message) {
		super(activity);
		this.message=message;
	}

	@Override
	public void setContent() {
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.GONE);
	}

	@Override
	public void handleConfirm() {
		activity.finish();
	}

	@Override
	public void handleCancel() {

	}

}
