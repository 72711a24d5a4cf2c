/*
 * Subclasses are given the ZzyDialogActivity they work on and implement three hooks: setContent
 * fills its views, while handleConfirm and handleCancel react to its two buttons.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;

public abstract class AbsDialogActModel {
	
	/**
	 * dialog activity
	 */
	protected ZzyDialogActivity activity;

	public AbsDialogActModel(ZzyDialogActivity activity){
		this.activity = activity;
	}
	
	/**
	 * 设置对话框内容
	 */
	public abstract void setContent();
	
	/**
	 * 处理确定按钮事件
	 */
	public abstract void handleConfirm();
	
	/**
	 * 处理关闭按钮事件
	 */
	public abstract void handleCancel();
	
}
