/*
 * Base for the rename screens: holds the EditActivity that subclasses report to, and declares the
 * confirm, cancel and duplicate-name steps.
 */
package com.ixvitro.bossmailQNew.activity.rename;

import com.ixvitro.bossmailQNew.activity.EditActivity;

public abstract class RenameModel {
	protected EditActivity activity;
	public RenameModel(EditActivity activity){
		this.activity =activity;
	}
	
	public abstract void comfirmEdit(String name);
	public abstract void cancelComfirm();
	public abstract boolean checkExist(String name);
}
