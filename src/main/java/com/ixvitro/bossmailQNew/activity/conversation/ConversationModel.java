/*
 * Keeps the latest BaseChat records for the conversation screen and turns notices about messages,
 * contacts, login state and team messages into messages on the given Handler. The callbacks do no
 * screen work themselves: each posts a what code (301, 302, 303, 306, 307 or 320), sometimes with
 * a BaseChat as obj, so the work runs on the handler's thread. dataList is filled from
 * BaseChatCache at construction and replaced on reloadData. Deletions go to both the cache and the
 * BaseChatDB table.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.ConversationActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.ICheckNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.INoticeVoipSingleChat;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.manage.bqteam.ITeamMsgListener;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationModel implements IMsgNotice, IPersonChange,
        IPersonLoginOut, ICheckNotice, INoticeVoipSingleChat, ITeamMsgListener {

    /**
     * Replaced wholesale by reloadData, so a list obtained earlier from getDataList does not see a
     * later reload.
     */
    private List<BaseChat> dataList = new ArrayList<BaseChat>();
    private Handler handler;
    private ConversationActivity activity;

    public ConversationModel(Handler handler, ConversationActivity activity) {
        this.handler = handler;
        this.activity = activity;
        reloadData();
    }

    /**
     * 重新加载dataList
     */
    public void reloadData() {
        // Replaces the reference rather than refilling the old list.
        dataList = BaseChatCache.getLatestBaseChatList();
    }

    public List<BaseChat> getDataList() {
        ZzyUtil.printMessage("basechatList:" + dataList);
        return dataList;
    }

    public void deleteBaseChatList(List<Long> basechatIds) {
        // 删除BaseChatList的缓存数据
        for (Long id : basechatIds) {
            // Cache entries are removed first, one id at a time; the table rows follow in a single
            // batch.
            BaseChatCache.deleteBaseChat(id);
        }
        // 批量删除BaseChatList的数据
        BaseChatDB basechatDB = new BaseChatDB();
        basechatDB.beginTransaction();
        try {
            basechatDB.deleteBaseChatByIds(basechatIds);
            basechatDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            basechatDB.endTransaction();
        }
    }

    /**
     * 删除basechat表全部数据
     */
    public void deleteAllBaseChat() {
        // Clears the model's list and the whole table. This method does not call BaseChatCache.
        dataList.clear();
        BaseChatDB basechatDB = new BaseChatDB();
        basechatDB.beginTransaction();
        try {
            basechatDB.deleteAllBaseChat();
            basechatDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            basechatDB.endTransaction();
        }
    }

    /**
     * 判断列表中是否含有createId为checkId的单聊或考勤baseChat对象
     */
    private boolean containsSignalBasechat(long checkId) {
        // Locks the current list object while scanning; an empty list gives false.
        synchronized (dataList) {
            for (BaseChat basechat : dataList) {
                // Only type 1 and type 13 records count, which ConversationFactory wraps as
                // SinglechatConversation and SingleCheckInfochatConversation. They must also have
                // createId equal to checkId.
                if ((basechat.type == 1
                        || basechat.type == 13)
                        && basechat.createId == checkId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void noticeSingleChat(BaseChat basechat, List<SingleChat> singleChats, boolean fromHttp, boolean isOfflineMsg) {
        Message msg = handler.obtainMessage();
        // The incoming record itself is sent as obj. The broadcast, system and check notices
        // instead send the cached record for a fixed local type.
        msg.obj = basechat;
        msg.what = 301;
        msg.sendToTarget();
    }

    @Override
    public void noticeBroadcast(BaseChat basechat, BroadCast newestBroadcast, boolean fromHttp, boolean isOfflineMsg) {
        Message msg = handler.obtainMessage();
        // The passed basechat is ignored; the cached record of local type 11 is sent with 302.
        msg.obj = BaseChatCache
                .getBasechatByLocalType((short) 11);
        msg.what = 302;
        msg.sendToTarget();
    }

    @Override
    public void noticeSysChat(BaseChat basechat, SystemChat systemChats,
                              boolean fromHttp) {
        Message msg = handler.obtainMessage();
        msg.obj = BaseChatCache
                .getBasechatByLocalType((short) 12);
        msg.what = 306;
        msg.sendToTarget();
    }

    @Override
    public void noticeCheckChat(BaseChat basechat) {
        Message msg = handler.obtainMessage();
        msg.obj = BaseChatCache
                .getBasechatByLocalType((short) 13);
        msg.what = 320;
        msg.sendToTarget();
    }

    // 联系人的信息状态更新，需要更新basechat列表
    @Override
    public void update(Person person, boolean isDaoRun) {
        // 根据id判断更新的这个联系人是不是属于basechat
        if (containsSignalBasechat(person.personId)) {
            // A refresh is posted only when the changed person is the createId of a type 1 or type
            // 13 record in dataList; other contact changes post nothing.
            handler.sendEmptyMessage(303);
        }
    }

    @Override
    public void allUpdate() {
        // Posted unconditionally, with the same code as the per-person checks.
        handler.sendEmptyMessage(303);
    }

    @Override
    public void update(Person person, ContactInfo address) {
        // 根据id判断更新的这个联系人是不是属于basechat
        if (containsSignalBasechat(person.personId)) {
            handler.sendEmptyMessage(303);
        }
    }

    @Override
    public void startRefresh() {
        handler.sendEmptyMessage(303);
    }

    /**
     * offline and online post the same code 307, so the handler cannot tell them apart from the
     * message alone.
     */
    @Override
    public void offline() {
        // 通知activity
        handler.sendEmptyMessage(307);
    }

    @Override
    public void online() {
        // 通知activity
        handler.sendEmptyMessage(307);
    }

    @Override
    public void noticeSelfQuitBaseChat(BaseChat basechat, boolean fromSelf) {
        // Quits with fromSelf false post nothing.
        if (fromSelf) {
            handler.sendEmptyMessage(303);
        }
    }

    @Override
    public void noticeMsgSendState(BaseChat basechat, SingleChat singleChat,
                                   boolean isOrganizeMsg) {
        // 通知会话场景，刷新可能已经改变顺序的会话列表
        handler.sendEmptyMessage(303);
    }

    @Override
    public void addCheckMsg() {
        // Uses the same what code as noticeCheckChat but with no obj, so the handler must accept a
        // null obj for 320.
        Message msg = handler.obtainMessage();
        msg.what = 320;
        msg.sendToTarget();
    }

    @Override
    public void updateVoipSingleChat(BaseChat basechat, SingleChat singleChat) {
        handler.sendEmptyMessage(303);
    }

    @Override
    public void noticeVoipChatUpdate(BaseChat baseChat, SingleChat singleChat) {

    }

    @Override
    public void notifyNewMsg(long groupID, Object newsMsg) {
        Message msg = handler.obtainMessage();
        // The group id and message are ignored. The cached record of local type 16 is posted with
        // 301, the code also used for single-chat, OA and affiche notices.
        msg.obj = BaseChatCache
                .getBasechatByLocalType((short) 16);
        msg.what = 301;
        msg.sendToTarget();
    }

    @Override
    public void noticeOAMsg(BaseChat basechat,
                            OAMessage newOa, boolean isOfflineMsg) {
        Message msg = handler.obtainMessage();
        msg.obj = BaseChatCache
                .getBasechatByLocalType((short) 17);
        System.out.println("########### noticeOAMsg state = " + BaseChatCache
                .getBasechatByLocalType((short) 17).state);
        // When the cached type-17 record has state 1, the method returns without posting anything.
        if (((BaseChat) msg.obj).state == 1) {
            return;
        }
        msg.what = 301;
        msg.sendToTarget();
    }

    @Override
    public void noticeAffiche(BaseChat basechat, Affiche affiche,
                              boolean fromSelf, boolean isOfflineMsg) {
        Message msg = handler.obtainMessage();
        // Like the OA path but with no state check: the cached type-18 record is always posted.
        msg.obj = BaseChatCache
                .getBasechatByLocalType((short) 18);
        msg.what = 301;
        msg.sendToTarget();
    }
}
