/*
 * Shows a message, then on confirm opens LoginActivity with start_from_unbind set to true and
 * finishes the dialog activity. setContent leaves the cancel button's visibility as the activity
 * has it.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.Intent;

import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;

/**
 * 确定后带上start_from_unbind跳转到登录界面的对话框
 */
public class UnbindToLoginHintDialogModel extends AbsDialogActModel {

	private String message;

	public UnbindToLoginHintDialogModel(ZzyDialogActivity activity,
			String message) {
		super(activity);
		this.message = message;
	}

	@Override
	public void setContent() {
		activity.contentTv.setText(message);
	}

	@Override
	public void handleConfirm() {
		Intent i = new Intent(GlobalData.globalContext, LoginActivity.class);
		i.putExtra("start_from_unbind", true);
		// setFlags replaces any flags with NEW_TASK, since the launch goes through
		// GlobalData.globalContext rather than the dialog activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(i);
		activity.finish();
	}

	@Override
	public void handleCancel() {
		
	}

}
