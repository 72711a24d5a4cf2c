/*
 * Two-method listener for a dialog's confirm and cancel actions.
 */
package com.ixvitro.bossmailQNew.callback;

/**
 * 对话框操作监听器接口
 */
public interface IDialog {
	public void sure();
	public void cancel();
}
