/*
 * Builds group requests, queues them on the "QServer" send list and turns the server's replies
 * into changes in GroupCache, GroupDB and chat state. In a full sync, sendRequest sends the cached
 * group ids and the newest stored time. execute then sorts each returned group into an insert,
 * update or delete list against the cache. It applies those lists to the cache first, then to the
 * database in two transactions. The delete, exit, add-member and query operations each pair a send
 * method with a parse method that decodes the reply and returns its state, which the delete and
 * exit paths act on only when it is 0.
 */
package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.QueryGroup;
import com.ixvitro.bossmailQNew.data.parser.GroupParser;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.socket.data.SMessageRequestGroup;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageAddGroupMember;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageExistGroup;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupDelete;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupQuery;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupTransAck;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GroupManager {

    private static final Logger logger = Logger.getLogger("");

    /**
     * Sends both the cached group ids and GroupDB's maximum time in one request. The reply goes to
     * the shared callback held by PersonCache, not to one passed by the caller.
     */
    public void sendRequest() throws IOException {

        long maxTime = new GroupDB().getMaxtime();
        long[] groupIds = GroupCache.getInstance().getGroupIdArrays();

        SMessageRequestGroup sRequestGroup = new SMessageRequestGroup(
                groupIds, maxTime);
        sRequestGroup.setmCallback(PersonCache.getiMessageCallBack());

        // Unlike the other requests in this class, this one is queued with putMessage rather than
        // putTransMessage.
        BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(sRequestGroup);

    }

    /**
     * Reads a packet header, then a group count, then that many GroupParser records from the same
     * parser. Each record is classified against the cache before anything is written.
     */
    public void execute(byte[] data) throws ConvertDataException {

        DataParser dp = new DataParser(data);

        SMessagePacket sMessagePacket = new SMessagePacket();
        sMessagePacket.fromBytes(dp);

        List<Group> insertGroups = new ArrayList<Group>();
        List<Group> updateGroups = new ArrayList<Group>();
        List<Group> deleteGroups = new ArrayList<Group>();

        GroupCache groupCache = GroupCache.getInstance();

        // The count arrives as a long and is narrowed to int for the loop.
        int size = (int) dp.parseLong();

        for (int i = 0; i < size; i ++) {
            GroupParser groupParser = new GroupParser();
            groupParser.convertByDp(dp);

            logger.info("parse data to group...:" + groupParser);

            // State 1 with self still a member goes to update if cached, else to insert. For state
            // 1 with self removed, a cached group goes to delete and an uncached one is dropped
            // entirely. Any other state goes to delete whether cached or not. Example: an uncached
            // group with state 2 is still added to deleteGroups.
            if (groupParser.group.state == 1) {// 群正常
                if (groupParser.isSelfIn) {// 自己还没被踢出群
                    // 判断缓存中有没有这个群
                    Group cacheGroup = groupCache
                            .findGroupById(groupParser.group.sId);
                    if (cacheGroup != null) {// 缓存中有
                        updateGroups.add(groupParser.group);
                    } else {// 缓存中没有
                        insertGroups.add(groupParser.group);
                    }
                } else {// 自己被踢出群, 则直接解散此群
                    // State 3 is written onto the group so that updateGroupStates and
                    // updateGroupState later store 3 for a group this user was removed from.
                    groupParser.group.state = 3;
                    Group cacheGroup = groupCache
                            .findGroupById(groupParser.group.sId);
                    if (cacheGroup != null) {// 缓存中有
                        deleteGroups.add(groupParser.group);
                    }
                }

            } else {// 其他状态, 解散或踢出. 直接解散此群
                deleteGroups.add(groupParser.group);
            }
        }

        // The cache is updated before the database, so cache listeners see the new state even if a
        // transaction below fails.
        groupCache.updateGroups(updateGroups);
        groupCache.addGroups(insertGroups);
        groupCache.updateGroupState(deleteGroups);

        // 入库
        GroupDB groupDB = new GroupDB();
        // The first transaction marks deleted groups with their new state and removes every stored
        // row of the update groups. The second transaction then re-inserts both lists, so an
        // update is a delete followed by an insert. A failure is only printed and the transaction
        // ended, and the second transaction runs regardless of the first.
        try {
            groupDB.beginTransaction();
            groupDB.updateGroupStates(deleteGroups);// 状态修改
            groupDB.deleteGroupsCompletely(updateGroups);// 删除群所有信息
            groupDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            groupDB.endTransaction();
        }

        try {
            groupDB.beginTransaction();
            groupDB.insertGroup(insertGroups);// 插入群
            groupDB.insertGroup(updateGroups);// 插入群
            groupDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            groupDB.endTransaction();
        }
        // Only one group is announced. Example: with 1 insert, that group is announced; with 0 or
        // 2 inserts and exactly 1 update, the update is announced; otherwise none is.
        if (insertGroups.size() == 1) {
            groupCache.noticeAddGroup(insertGroups.get(0));
        } else if (updateGroups.size() == 1) {
            groupCache.noticeAddGroup(updateGroups.get(0));
        }

        // Stops the group chat task of every group placed in the delete list, including uncached
        // ones.
        for (Group g : deleteGroups) {
            GroupCache.getInstance().removeGroupChatTask(g.sId);
        }
    }

    public void sendDeleteGroup(long groupId, IMessageCallBack callBack)
            throws IOException {

        SMessageGroupDelete sMessageGroupDelete = new SMessageGroupDelete(
                groupId, callBack);

        BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(
                sMessageGroupDelete);

        logger.info("sendDeleteGroup->SMessageGroupDelete:"
                + sMessageGroupDelete);
    }

    /**
     * Decodes the dissolve acknowledgement. Local effects happen only when state is 0 and the
     * group is in the cache; otherwise just the state is returned.
     */
    public long executeDeleteGroup(byte[] data) throws ConvertDataException {
        DataParser dp = new DataParser(data);

        SMessageGroupTransAck sMsgGroupTransAck = new SMessageGroupTransAck();
        sMsgGroupTransAck.convertByDp(dp);

        logger.info("executeDeleteGroup->SMessageGroupTransAck:"
                + sMsgGroupTransAck);

        if (sMsgGroupTransAck.state == 0) {// 解散群成功

            if (GroupCache.getInstance().findGroupById(sMsgGroupTransAck.sid) != null) {
                // The sequence is: dissolve in the cache, store state 2, announce the deletion,
                // then save a dissolve tip message timed at updateTime multiplied by 1000, then
                // stop the group's chat task.
                GroupCache.getInstance().dissolveGroupById(
                        sMsgGroupTransAck.sid);
                GroupDB groupDB = new GroupDB();
                groupDB.updateGroupState(sMsgGroupTransAck.sid, 2);
                GroupCache.getInstance().noticeDeleteGroup(
                        sMsgGroupTransAck.sid);

                // 添加群解散记录消息
                new ChatMessageManager().saveGroupMsg(sMsgGroupTransAck.sid,
                        GlobalData.globalContext
                                .getString(R.string.chat_tip_dissolve_group),
                        1000L * sMsgGroupTransAck.updateTime);

                // 停止群消息发送线程
                GroupCache.getInstance()
                        .removeGroupChatTask(sMsgGroupTransAck.sid);
            }
        }

        return sMsgGroupTransAck.state;
    }

    public void sendExitGroupRequest(long groupId, List<Long> contactIds,
            IMessageCallBack callback) throws IOException {
        SMessageExistGroup sMsgExistGroup = new SMessageExistGroup(groupId,
                contactIds, callback);

        logger.info("sendExitGroupRequest->SMessageExistGroup:"
                + sMsgExistGroup);

        BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(
                sMsgExistGroup);

    }

    /**
     * On state 0 the removal is delegated to ExitGroupManager, using the caller's groupId and
     * contactIds together with the ack's updateTime. The ack's own sid is not consulted.
     */
    public long executeExitGroup(byte[] result, List<Long> contactIds,
            long groupId) throws ConvertDataException {

        DataParser dp = new DataParser(result);

        SMessageGroupTransAck sMsgGroupTransAck = new SMessageGroupTransAck();
        sMsgGroupTransAck.convertByDp(dp);

        logger.info("executeExitGroup->SMessageGroupTransAck:"
                + sMsgGroupTransAck);

        if (sMsgGroupTransAck.state == 0) {// 踢人群员成功
            new ExitGroupManager().exitGroup(contactIds, groupId,
                    sMsgGroupTransAck.updateTime, false);
        }

        return sMsgGroupTransAck.state;
    }

    public void sendAddMemberRequest(long groupId, List<Long> contactIds,
            IMessageCallBack callback) throws IOException {
        SMessageAddGroupMember sMsgAddGroupMember = new SMessageAddGroupMember(
                groupId, contactIds, callback);

        logger.info("sendAddMemberRequest->SMessageExistGroup:"
                + sMsgAddGroupMember);

        BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(
                sMsgAddGroupMember);
    }

    /**
     * Only decodes and returns the ack state. No cache or database change is made here for the
     * added members.
     */
    public long executeAddMember(byte[] result, List<Long> contactIds)
            throws ConvertDataException {

        DataParser dp = new DataParser(result);

        SMessageGroupTransAck sMsgGroupTransAck = new SMessageGroupTransAck();
        sMsgGroupTransAck.convertByDp(dp);

        logger.info("executeAddMember->SMessageGroupTransAck:"
                + sMsgGroupTransAck);

        return sMsgGroupTransAck.state;

    }

    /**
     * The id and the name filter both go into one query message. The caller's callback receives
     * the reply.
     */
    public void setQueryRequest(long id, String name, IMessageCallBack callBack)
            throws IOException {
        SMessageGroupQuery query = new SMessageGroupQuery(id, name);
        query.setmCallback(callBack);
        BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(query);
    }

    /**
     * Reads the header, one discarded long, a count, then that many QueryGroup records. Groups for
     * which isMyGroup() is true are filtered out of the result.
     */
    public List<QueryGroup> executeQueryRequest(byte[] result)
            throws ConvertDataException {
        DataParser dp = new DataParser(result);

        // 包头
        SMessagePacket sPacket = new SMessagePacket();
        sPacket.fromBytes(dp);

        List<QueryGroup> groups = new ArrayList<QueryGroup>();

        // This long is read only to advance the parser to the count that follows.
        dp.parseLong();

        long size = dp.parseLong();
        for (int i = 0; i < size; i++) {
            QueryGroup queryGroup = QueryGroup.convertFromByteByQuery(dp);

            if (!queryGroup.isMyGroup()) {
                groups.add(queryGroup);
            }
        }
        logger.info("query result:" + groups);

        return groups;
    }
}
