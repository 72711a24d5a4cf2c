/*
 * Handles the reply to a request to leave the group chat with id bcId. Both outcomes put the chat
 * item back in the manager list, push an update and report to BaseChatCache. Only success also
 * changes the chat: it removes the user from its members, clears its unread count, saves it and
 * drops its pending transfers. handleResult does nothing.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class QuitChatCallback implements IMessageCallBack {
    private long bcId;

    public QuitChatCallback(long bcId) {
        this.bcId = bcId;
    }

    @Override
    public void doSendFailure() {
        BaseChat bc = BaseChatCache.getBaseChatById(bcId);
        // On failure the chat item is added again and updated, so the chat stays listed, and the
        // quit is reported as failed.
        ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(bc));//设置聊天项
        ChatManagerCache.getInstance().noticeUpdateChatItem(bc);
        BaseChatCache.notifySelfQuitBaseChat(bc, false);//通知MainActivity
    }

    @Override
    public void doSendSuccess(byte[] b) {
        BaseChat bc = BaseChatCache.getBaseChatById(bcId);
        // The success path does its work only if the chat is still in the cache.
        if (bc != null) {
            ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(bc));//设置聊天项
            ChatManagerCache.getInstance().noticeUpdateChatItem(bc);
            // Removing the user's own id from the partner string means the stored chat no longer
            // lists them as a member.
            bc.currentPartner = StringUtil.deletePersonStr(bc.currentPartner, GlobalData.currentAccount.person.personId);//退群成功后就删除用户显示的群人员
            bc.unReadNum = 0;
            BaseChatDB baseChatDB = new BaseChatDB();
            baseChatDB.updateBaseChatById(bc);
            // The main unread mark is cleared only when the total across all chats is 0 after this
            // chat's count was reset.
            int count = BaseChatCache.getAllUnreadCount();
            if (count < 1) {
                BaseChatCache.iMainNotice.update(false);
            }
            BaseChatCache.notifySelfQuitBaseChat(bc, true);//通知MainActivity
            // Pending offline-file and attachment tasks for this chat are removed, and the custom
            // group tied to its chatId is reset.
            OffLineFileManage.getOffLineFileManageInstance().removeBasechatTask(bc.id);
            AttachRecvManage.getAttachInstance().removeBasechatTask(bc.id);
            CustomGroupCache.getInstance().resetCustomgroupChatId(bc.chatId);
        }
    }

    @Override
    public void handleResult(byte[] bytes) {

    }
}
