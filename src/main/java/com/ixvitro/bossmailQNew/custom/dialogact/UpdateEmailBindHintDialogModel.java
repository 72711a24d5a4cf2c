/*
 * A prompt with confirm and cancel: confirm opens BindTelOrEmailActivity and closes the dialog
 * activity, and cancel does nothing in this class.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.Intent;
import android.view.View;

import com.ixvitro.bossmailQNew.activity.BindTelOrEmailActivity;
import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;

/**
 * 介绍：确定后进入邮箱绑定的提示框
 */
public class UpdateEmailBindHintDialogModel extends AbsDialogActModel {
	
	private String message;
	
	public UpdateEmailBindHintDialogModel(ZzyDialogActivity activity, String message) {
		super(activity);
		this.message = message;
	}

	/**
	 * 设置对话框内容
	 */
	@Override
	public void setContent(){
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 处理确定按钮事件
	 */
	@Override
	public void handleConfirm(){
		Intent it = new Intent(activity,BindTelOrEmailActivity.class);
		// bind_type is always 3 from this prompt; the start goes through the activity itself, so
		// no NEW_TASK flag is added.
		it.putExtra("bind_type", 3);
		activity.startActivity(it);
		activity.finish();
	}
	
	/**
	 * 处理关闭按钮事件
	 */
	@Override
	public void handleCancel(){
		
	}
	
}
