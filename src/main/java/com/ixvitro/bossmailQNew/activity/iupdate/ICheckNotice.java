/*
 * Declares one callback with no arguments, so the notice carries no payload.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface ICheckNotice {

    /**有联系人审批到达*/
    void addCheckMsg();

}
