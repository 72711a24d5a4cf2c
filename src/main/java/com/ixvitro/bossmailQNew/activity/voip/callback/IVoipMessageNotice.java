package com.ixvitro.bossmailQNew.activity.voip.callback;

import com.ixvitro.bossmailQNew.socket.data.SMessage;

/**
 * @Classname IVoipMessageNotice
 * @Description 对于voip类消息的监听 * <p>
 */

public interface IVoipMessageNotice {

    /**
     * @Description 监听接收到的voip类型消息
     *
     */

    void  receive(SMessage sMessage);
}
