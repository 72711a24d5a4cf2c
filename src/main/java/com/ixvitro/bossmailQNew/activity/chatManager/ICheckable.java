/*
 * Contract for objects that can be marked checked and report it.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

public interface ICheckable {

	public void setChecked(boolean isCHecked);

	public boolean isChecked();

}
