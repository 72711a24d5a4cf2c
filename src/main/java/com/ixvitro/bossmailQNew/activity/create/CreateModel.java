/*
 * Abstract strategy that CreateGroupActivity uses to vary titles, hints, dialog text and the
 * confirm and cancel actions by kind of group. Each subclass shares the activity given here, and
 * its callbacks use it to post results.
 */
package com.ixvitro.bossmailQNew.activity.create;

import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;

public abstract class CreateModel{
	protected CreateGroupActivity activity;
	public CreateModel(CreateGroupActivity activity){
		this.activity = activity;
	}
	public abstract String getTitleName();
	public abstract void comfirmAdd(String name);
	public abstract void cancelComfirm();
	/**
	 * 创建组结果后的弹出框的提示字符串
	 */
	public abstract String getDialogText();
	
	public abstract String getInputHintText();
}
