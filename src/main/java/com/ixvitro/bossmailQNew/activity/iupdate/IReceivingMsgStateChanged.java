/*
 * Declares start and end callbacks; only the end callback carries a sendTime value.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface IReceivingMsgStateChanged {

    /**开始接收聊天消息 */
    void startReceivingMsg();

    /**结束接收聊天消息 */
    void endReceivingMsg(long sendTime);

}
