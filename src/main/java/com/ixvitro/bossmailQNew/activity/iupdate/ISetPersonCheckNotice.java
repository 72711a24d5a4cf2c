/*
 * Declares one callback with no arguments, so it carries no payload.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface ISetPersonCheckNotice {

    /**好友审批操作后通知 */
    public void noticeAfterCheck();

}
