/*
 * Fans each received VoIP message out to every registered IVoipMessageNotice through a lazily
 * created shared instance. Listeners are called in registration order, and one registered twice is
 * called twice.
 */
package com.ixvitro.bossmailQNew.activity.voip.iupdate;

import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipMessageNotice;
import com.ixvitro.bossmailQNew.socket.data.SMessage;

import java.util.ArrayList;
import java.util.List;

public class NoticeVoipMessage {

    private List<IVoipMessageNotice> iVoipMessageNotices = new ArrayList<>();

    private static NoticeVoipMessage instance;

    public static NoticeVoipMessage getInstance() {

        if (instance == null) {
            instance = new NoticeVoipMessage();
        }

        return instance;

    }

    /*
     * @Description 接收到voip类消息后，在本类中通知所有注册在本类中的类，以达到多个类都可以监听到voip类消息
     *
     */
    public void noticeRecvVoipMessage(SMessage sMessage) {

        for (IVoipMessageNotice iVoipMessageNotice : iVoipMessageNotices) {
            iVoipMessageNotice.receive(sMessage);
        }

    }

    /*
     * @Description 移除在本类中监听voip信息的对象
     *
     */
    public void removeINoticeVoipMessage(IVoipMessageNotice iNoticeMessage) {
        // List.remove drops only the first match. When the last listener leaves, the shared
        // instance is discarded, so the next getInstance call returns a new, empty one.
        iVoipMessageNotices.remove(iNoticeMessage);

        if (iVoipMessageNotices.size() == 0) {
            instance = null;
        }
    }

    /*
     * @Description 注册需要监听voip消息的对象
     *
     */
    public void registerINoticeVoipMessage(IVoipMessageNotice iNoticeMessage) {
        iVoipMessageNotices.add(iNoticeMessage);
    }
}
