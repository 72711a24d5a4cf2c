/*
 * Declares one upgrade callback that takes an isMainPage boolean flag.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface IUpgradeListener {

    void notifyUpgrade(boolean isMainPage);
}
