/*
 * Callback run after the first successful login.
 */
package com.ixvitro.bossmailQNew.activity.login;

public interface ILogin {
	// 首次登录成功
	void firstLoginSuccess();
}
