/*
 * Declares two refresh callbacks, each taking a single boolean flag.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface IMainNotice  {

	/**更新*/
	public void update(boolean check);

	/** 刷新动态是为用户动态发生变化 */
	public void updateFeed(boolean scrollTo);

}
