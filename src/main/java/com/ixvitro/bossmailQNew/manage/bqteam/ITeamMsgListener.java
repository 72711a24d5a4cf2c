/*
 * Callback that BQTeamManager.notifyNewMsg calls on each registered listener with a long and an
 * object.
 */
package com.ixvitro.bossmailQNew.manage.bqteam;

public interface ITeamMsgListener {
	
	public void notifyNewMsg(long sid, Object obj);
}
