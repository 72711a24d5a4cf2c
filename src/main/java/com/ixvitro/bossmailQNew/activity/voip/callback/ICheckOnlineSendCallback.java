/*
 * Callback interface with one no-argument method for implementers to run.
 */
package com.ixvitro.bossmailQNew.activity.voip.callback;

public interface ICheckOnlineSendCallback {

	void checkOnlineSend();
}
