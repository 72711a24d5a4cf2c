/*
 * A confirm/cancel prompt in ZzyDialogActivity. Confirm hands RESULT_CODE back with an empty
 * Intent and finishes, so the activity that started it for a result can act on the answer.
 * handleCancel does nothing in this class.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.Intent;
import android.view.View;

import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;

public class UnbindHintDialogModel extends AbsDialogActModel {
	private String message;
	public final static  int REQUEST_CODE = 123;
	public final static  int RESULT_CODE = 124;
	public UnbindHintDialogModel(ZzyDialogActivity activity, String message) {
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
		Intent data = new Intent();
		activity.setResult(RESULT_CODE, data);
		activity.finish();
	}
	
	/**
	 * 处理关闭按钮事件
	 */
	@Override
	public void handleCancel(){
		
	}
}
