package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupTransAck;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupUpdate;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupUpdateNotify;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.core.HandlerMessageThread;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Handles group detail edits. sendRequest queues an update and executeResult applies its
 * acknowledgement. execute applies an update pushed by the server. Both routes end in an
 * updateGroup overload that changes only a cached Group, writes it through GroupDB and announces
 * the update; an uncached group is left untouched.
 */
public class ModifyGroupManager {

    /**
     * Log lines from this class appear under the HandlerMessageThread logger.
     */
    private static final Logger logger = Logger
            .getLogger(HandlerMessageThread.class);

    /**
     * The name sent is cacheGroupName rather than group.name. The check mode and remark come from
     * the group object.
     */
    public void sendRequest(Group group, String cacheGroupName,
            IMessageCallBack callBack) throws IOException {
        SMessageGroupUpdate sUpdate = new SMessageGroupUpdate(
                group.sId, group.checkMode, cacheGroupName,
                group.remark);

        logger.info("sendRequest->SMessageGroupUpdate:" + sUpdate);
        sUpdate.setmCallback(callBack);

        BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(sUpdate);
    }

    /**
     * On state 0, only the name passed back by the caller and the ack's updateTime are written.
     * The target group is the ack's sid, not the groupId parameter. The check mode and remark sent
     * are not applied here.
     */
    public long executeResult(byte[] result, long groupId, String cachegroupName) throws ConvertDataException {
        DataParser dp = new DataParser(result);

        SMessageGroupTransAck sMessagePacket = new SMessageGroupTransAck();
        sMessagePacket.convertByDp(dp);

        logger.info("executeModifyGroup->SMessageGroupTransAck:"
                + sMessagePacket);

        if (sMessagePacket.state == 0) {
            updateGroup(sMessagePacket.sid, cachegroupName,
                    sMessagePacket.updateTime);
        }

        return sMessagePacket.state;
    }

    /**
     * A pushed notify carries name, time, validation type and remark. All four replace the cached
     * values.
     */
    public void execute(byte[] result) throws ConvertDataException {
        DataParser dp = new DataParser(result);

        SMessageGroupUpdateNotify notify = new SMessageGroupUpdateNotify();
        notify.convertByDp(dp);

        logger.info("SMessageGroupUpdateNotify:" + notify);

        updateGroup(notify.sid, notify.name, notify.updateTime,
                notify.validateType, notify.remark);
    }

    private void updateGroup(long sid, String name, long updateTime,
            short checkMode, String remark) {
        Group group = GroupCache.getInstance().findGroupById(sid);
        if (group != null) {
            group.name = name;
            group.updateTime = updateTime;
            group.checkMode = checkMode;
            group.remark = remark;

            new GroupDB().updateGroupInfoById(group);

            GroupCache.getInstance().noticeUpdateGroup(group, false);
        }
    }

    private void updateGroup(long sid, String name, long updateTime) {
        Group group = GroupCache.getInstance().findGroupById(sid);
        if (group != null) {
            group.name = name;
            group.updateTime = updateTime;

            new GroupDB().updateGroupInfoById(group);

            GroupCache.getInstance().noticeUpdateGroup(group, false);
        }
    }
}
