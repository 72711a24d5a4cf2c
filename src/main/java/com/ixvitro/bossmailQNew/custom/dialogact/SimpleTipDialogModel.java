/*
 * A plain notice in ZzyDialogActivity that shows the message with only the confirm button. Confirm
 * finishes the activity, and handleCancel is empty because the cancel button is hidden.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.view.View;

import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;

public class SimpleTipDialogModel extends AbsDialogActModel {
	
	private String message;
	
	public SimpleTipDialogModel(ZzyDialogActivity activity, String message) {
		super(activity);
		this.message = message;
	}

	/**
	 * 设置对话框内容
	 */
	@Override
	public void setContent(){
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.GONE);
	}
	
	/**
	 * 处理确定按钮事件
	 */
	@Override
	public void handleConfirm(){
		activity.finish();
	}
	
	/**
	 * 处理关闭按钮事件
	 */
	@Override
	public void handleCancel(){
		
	}
	
}
