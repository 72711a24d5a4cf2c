/*
 * Declares one callback with no arguments, asking the implementer to refresh feed messages.
 */
package com.ixvitro.bossmailQNew.activity.iupdate.feed;

public interface IFeedMessageNotice {

    /**刷动态消息 */
    void notifyRefreshFeedMessage();

}
