/*
 * Keeps contact groups in step with the server. Each operation is a pair: a request method queues
 * a message on the "QServer" send list, and the matching execute method parses the reply bytes
 * handed over by the IO thread. executeAll applies a batch of adds, updates and deletes to
 * ContactGroupCache first and ContactGroupDB second. executeAdd, executeEdit and executeDelete
 * change the DB and cache and notify the UI only when the reply state is 0, and return that state
 * to the caller.
 */
package com.ixvitro.bossmailQNew.manage.contactgroup;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.database.ContactGroupDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.contactgroup.ContactGroupParser;
import com.ixvitro.bossmailQNew.socket.data.contactgroup.SMessageGroupingCreate;
import com.ixvitro.bossmailQNew.socket.data.contactgroup.SMessageGroupingCreateResult;
import com.ixvitro.bossmailQNew.socket.data.contactgroup.SMessageTransAckTwo;
import com.ixvitro.bossmailQNew.socket.data.contactgroup.SMessageTransDeleteGroup;
import com.ixvitro.bossmailQNew.socket.data.contactgroup.SMessageTransEditGroup;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactGroupManager {
    private static final Logger logger = Logger
            .getLogger("");

    public ContactGroupManager() {
        super();
    }

    /**
     * 向服务器端请求所有联系人分组数据.
     *
     * @throws IOException
     */
    public void requestAll() throws IOException {
        // The request carries the latest update time stored in ContactGroupDB together with the
        // select command. It is queued with putMessage rather than putTransMessage and takes no
        // callback.
        long maxtime = new ContactGroupDB().getMaxtime();
        SMessageAck scontactGroup = new SMessageAck(maxtime, CommandConstant.CMDG_GROUPING_SELECT);
        BQQueueManager.getInstance().getSendMessageList("QServer")
                .putMessage(scontactGroup);
    }

    /**
     * 解析由IO线程传递来的联系人分组数据.
     *
     * @param content
     * @throws ConvertDataException
     */
    public void executeAll(byte[] content) throws ConvertDataException {
        DataParser dp = new DataParser(content);
        SMessagePacket smPacket=new SMessagePacket();
        // The packet header is read first so the parser sits at the group count.
        smPacket.fromBytes(dp);

        List<ContactGroup> lstadd = new ArrayList<ContactGroup>();
        List<ContactGroup> lstupdate = new ArrayList<ContactGroup>();
        List<Long> lstdelete = new ArrayList<Long>();

        ContactGroupCache cache = ContactGroupCache.getInstance();
        // The count is read as a long and compared with an int index. Each iteration consumes one
        // group record from the same parser, so the count must match the records present.
        long cgNum = dp.parseLong();
        for (int i = 0; i < cgNum; i++) {
            ContactGroupParser mg = new ContactGroupParser();
            mg.convertByDp(dp);

            logger.info("parse data to contactgroup...:" + mg);

            // State 0 means add or update, and any other state means delete. An id already cached
            // is queued for update and a new id is queued for add, both as the parsed group.
            if (mg.state == 0) {
                ContactGroup existing = cache.findContactGroupById(mg.cg.id);
                if (existing != null) {
                    lstupdate.add(mg.cg);
                } else {
                    lstadd.add(mg.cg);
                }
            } else {
                lstdelete.add(mg.cg.id);
            }
        }
        // 先缓存
        cache.updateContactGroups(lstupdate);
        cache.addContactGroups(lstadd);
        cache.deleteContactGroups(lstdelete);
        // 后DB
        ContactGroupDB db = new ContactGroupDB();
        // All three lists are written inside one begin/end pair, and empty lists are still passed
        // through.
        db.beginTransaction();
        db.insertContactGroups(lstadd);
        db.updateContactGroups(lstupdate);
        db.deleteContactGroupById(lstdelete);
        db.endTransaction();
        // 通知到UI，刷新主界面
        if (cgNum == 1 && lstupdate.size() == 1) {
            // 当只有一条更新数据时，通过此种方式通知到UI
            ContactGroupCache.getInstance().noticeUpdateContactGroup(
                    lstupdate.get(0), false);
        }
    }

    /**
     * 向服务器端请求添加一个組
     *
     * @throws IOException
     */
    public void requestAdd(String name, IMessageCallBack callback)
            throws IOException {
        // The callback is attached before queueing, so it travels with the queued message.
        SMessageGroupingCreate smgAdd = new SMessageGroupingCreate(name);
        smgAdd.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("QServer")
                .putTransMessage(smgAdd);
    }

    /**
     * 解析由IO线程传递来的添加分组的返回数据.
     *
     * @param content
     * @param name
     * @throws ConvertDataException
     */
    public short executeAdd(byte[] content, String name) throws ConvertDataException {
        DataParser dp = new DataParser(content);
        SMessageGroupingCreateResult sBack = new SMessageGroupingCreateResult();
        sBack.convertByDp(dp);
        // Only state 0 adds the group, built from the returned sid, the given name and the
        // returned updateTime. Any other state leaves DB and cache untouched and is simply
        // returned.
        if (sBack.state == 0) {
            ContactGroup group = new ContactGroup(sBack.sid, name, sBack.updateTime, sBack.updateTime, 0);
            new ContactGroupDB().insertContactGroup(group);
            ContactGroupCache.getInstance().addContactGroup(group);
            ContactGroupCache.getInstance().noticeAddContactGroup(group);
        }
        return sBack.state;
    }

    /**
     * 向服务器端请求编辑联系人组信息
     *
     * @throws IOException
     */
    public void requestEdit(String name, ContactGroup group, IMessageCallBack callback)
            throws IOException {
        // The edit message sends the group's id and current orderId with the new name; the group
        // object itself is not changed here.
        SMessageTransEditGroup smContactGroupEdit = new SMessageTransEditGroup(group.id, name, group.orderId);
        smContactGroupEdit.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("QServer")
                .putTransMessage(smContactGroupEdit);
    }

    /**
     * 解析由IO线程传递来的请求编辑联系人组数据.
     *
     * @param name
     * @param group
     * @param content
     * @throws ConvertDataException
     */
    public long executeEdit(String name, ContactGroup group, byte[] content)
            throws ConvertDataException {
        DataParser dp = new DataParser(content);
        SMessageTransAckTwo sBack = new SMessageTransAckTwo();
        sBack.convertByDp(dp);
        // On success the caller's group object is renamed in place and then written by id; on any
        // other state it keeps its old name.
        if (sBack.state == 0) {
            group.name = name;
            new ContactGroupDB().updateContactGroupById(group);
            ContactGroupCache.getInstance().noticeUpdateContactGroup(group, false);
        }
        return sBack.state;
    }

    /**
     * 向服务器端请求删除分组
     *
     * @throws IOException
     */
    public void requestDelete(long groupId, IMessageCallBack callback)
            throws IOException {
        SMessageTransDeleteGroup smContactGroupDelete = new SMessageTransDeleteGroup(groupId);
        smContactGroupDelete.setmCallback(callback);
        BQQueueManager.getInstance().getSendMessageList("QServer")
                .putTransMessage(smContactGroupDelete);
    }

    /**
     * 解析由IO线程传递来的删除分组的命令
     *
     * @param groupid
     * @param content
     * @throws ConvertDataException
     */
    public long executeDelete(final long groupid, byte[] content) throws ConvertDataException {
        DataParser dp = new DataParser(content);
        SMessageTransAckTwo sBack = new SMessageTransAckTwo();
        sBack.convertByDp(dp);
        if (sBack.state == 0) {
            // The DB row is removed first, then the cache entry, and only then is the UI told.
            new ContactGroupDB().deleteContactGroupById(groupid);
            ContactGroupCache.getInstance().deleteContactGroupById(groupid);
            ContactGroupCache.getInstance().noticeDeleteContactGroup(groupid);
        }
        return sBack.state;
    }

}
