/*
 * Declares three callbacks with no arguments: online, offline and startRefresh.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface IPersonLoginOut{

	/**登录成功 */
	void online();

	/**退出成功*/
	void offline();

    void startRefresh();
}
