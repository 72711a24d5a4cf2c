/*
 * Assigns contacts to a contact group. sendRequest queues the contact ids and the target group on
 * the "QServer" send list with the caller's callback. execute reads the reply and, when its state
 * is 0, moves those contacts to the group in PersonCache, stamped with the reply's update time.
 */
package com.ixvitro.bossmailQNew.manage.contactgroup;

import com.ixvitro.bossmailQNew.data.SendContactSetGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.socket.data.contactgroup.SMessageTransAckTwo;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.List;

public class ContactSetGroupManager {

    public ContactSetGroupManager() {
        super();
    }


    /**
     * 向服务器端请求设置联系人分组.
     *
     * @throws IOException
     */
    public void sendRequest(List<Long> contactIdList, long groupId, IMessageCallBack callback) throws IOException {
        SendContactSetGroupMessage scontactGroup = new SendContactSetGroupMessage(contactIdList, groupId);
        scontactGroup.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("QServer")
                .putTransMessage(scontactGroup);
    }

    /**
     * 解析由IO线程传递来的设置联系人分组的返回值.
     *
     * @param content
     * @param contactIdList
     * @param groupid
     * @throws ConvertDataException
     */
    public long execute(byte[] content, List<Long> contactIdList, long groupid) throws ConvertDataException {
        DataParser dp = new DataParser(content);
        SMessageTransAckTwo sBack = new SMessageTransAckTwo();
        sBack.convertByDp(dp);
        // Any non-zero state leaves PersonCache unchanged. The state is returned either way, so
        // the caller can tell success from failure.
        if (sBack.state == 0) {
            PersonCache.updateFriendGroup(contactIdList, sBack.updateTime, groupid);
        }
        return sBack.state;
    }

}
