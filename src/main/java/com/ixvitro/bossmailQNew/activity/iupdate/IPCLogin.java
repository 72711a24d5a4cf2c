/*
 * Declares three callbacks with no arguments: login start, login end and PC state change.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface IPCLogin {

	/**开始登陆或重新登录通知 */
	void startLogin();

	/**登陆或重新登录完成 */
	void endLogin();

	/**当前pc端登录不在线更新控件状态*/
	void pcStateChanged();
}
