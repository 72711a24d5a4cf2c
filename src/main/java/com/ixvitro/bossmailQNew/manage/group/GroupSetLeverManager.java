/*
 * Applies a server-pushed member level change. The notify is decoded, and if the group is cached,
 * the member's level is changed on the cached Group and in GroupMemberDB, and the group update is
 * announced. A notify for an uncached group changes nothing, not even the database.
 */
package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.database.GroupMemberDB;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupSetLevelNotify;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class GroupSetLeverManager {

    public void execute(byte[] result, boolean notUI) throws ConvertDataException {
        DataParser dp = new DataParser(result);

        SMessageGroupSetLevelNotify notify = new SMessageGroupSetLevelNotify();
        notify.convertByDp(dp);

        Group group = GroupCache.getInstance().findGroupById(notify.sId);
        if (group != null) {
            group.updateMemberLever(notify.contactId, notify.lever);
            new GroupMemberDB().updateLever(notify.sId, notify.contactId, notify.lever);
            GroupCache.getInstance().noticeUpdateGroup(group, false);
        }
    }
}
