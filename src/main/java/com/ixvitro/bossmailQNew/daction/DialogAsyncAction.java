/*
 * Declares a two-step action: doAction does the work, and doAferAction follows it.
 */
package com.ixvitro.bossmailQNew.daction;

public interface DialogAsyncAction {
	public void doAction();
	public void doAferAction();
}
