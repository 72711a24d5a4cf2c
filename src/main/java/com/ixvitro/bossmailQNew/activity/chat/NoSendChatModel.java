/*
 * Abstract base for chat screens that cannot send. Its title setup does nothing, its member and
 * send checks all return false, every message builder returns null, and its model type is 0. Only
 * incoming messages have an effect: each batch is shown as a 402 new-message preview.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

import java.io.IOException;
import java.util.List;

/**
 * @todo 不可发送聊天记录的Model类
 */
public abstract class NoSendChatModel extends ChatModel {

    public NoSendChatModel(ChatActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void setTitle(TextView tv_title, View progressBar,
                         TextView tv_sendStatus) {
    }

    @Override
    public void noticeSingleChat(BaseChat baseChat, List<SingleChat> list,
                                 boolean isMe, boolean isRead) {
        // Unlike the group model, isMe and isRead are ignored, so every batch gives a preview. The
        // list must hold at least one message, because its last element is read.
        newMsgBaseChat = baseChat;
        Message msg = handler.obtainMessage();
        SingleChat ch = list.get(list.size() - 1);
        // The sender is looked up before the zero check. A sender of 0 is shown with the fixed
        // resource label instead of a name.
        Person p = PersonCache.getPersonById(ch.sender);
        if (ch.sender != 0) {
            msg.obj = p.name + ":" + ch.getShowContent();
        } else {
            msg.obj = GlobalData.globalContext.getResources().getString(
                    R.string.bq_data_link)
                    + ":" + ch.getShowContent();
        }
        msg.what = 402;
        msg.sendToTarget();
    }

    @Override
    public boolean checkChatMember(boolean isShowTip) {
        // Always false, so a member check never passes for this model.
        return false;
    }

    @Override
    public void updateGroup(Group group, boolean isAdd) {
    }

    @Override
    public boolean containsPerson(long personId) {
        return false;
    }

    @Override
    public BaseChatMessage getBaseChatMessage(String content) {
        // Every outgoing builder returns null, so no message can be made from this model.
        return null;
    }

    @Override
    public BaseChatMessage getLocationBaseChatMessage(PositionInfo po) {

        return null;
    }

    @Override
    public BaseChatMessage getRecordBaseChatMessage(long id, String path)
            throws IOException {
        return null;
    }

    @Override
    public BaseChatMessage getVideoBaseChatMessage(long id, String path)
            throws IOException {
        return null;
    }

    @Override
    public BaseChatMessage getPicBaseChatMessage(long id, String path)
            throws IOException {
        return null;
    }

    @Override
    public void addGroup(Group group) {
    }

    @Override
    public void deleteGroup(long parentId) {
    }

    @Override
    public void noticeCheckChat(BaseChat baseChat) {
    }

    @Override
    public BaseChatMessage getSendFileBaseChatMessage(
            FileTranslation fileTranslation) {
        return null;
    }

    @Override
    public int getModelType() {
        return 0;
    }

    @Override
    public String getFileRecvIds() {
        return null;
    }

    @Override
    public boolean sendMessageCheckChatMember(boolean isShowTip) {
        return false;
    }

    @Override
    public boolean sendFileCheckChatMember(boolean isShowTip) {
        return false;
    }

    @Override
    public BaseChatMessage getVoipBaseChatMessage(CallRecord calr, String path)
            throws IOException {
        return null;
    }

}
