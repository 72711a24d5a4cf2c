/*
 * Runs a group chat: it keeps the member list built from baseChat.currentPartner, a
 * comma-separated id string. It feeds that list to the title, the status counts, the membership
 * checks and the send checks. The list is rebuilt in place under its own lock on load, when the
 * partner string changes and when an incoming tip message arrives. Outgoing text, location and
 * file messages come from BaseChatMessageFactory with a leading 2 and the partner string. Results
 * reach the screen only as Handler messages: 401 for a new batch in this chat, 402 for a preview
 * from another chat, 410/411 for a quit and 420 for a tip.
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
import com.ixvitro.bossmailQNew.data.cache.FileSeperatedInfoCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.SeperatedInfoCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @todo 群聊Model类
 */
public class MultiChatModel extends ChatModel {
    /**
     * Refilled with clear plus addAll rather than replaced, so the list returned by getChatPersons
     * stays the same object across every rebuild.
     */
    private List<Person> persons = new ArrayList<Person>();//群聊中的所有联系人

    public MultiChatModel(ChatActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void loadData() {
        // The parent load runs first, then the member list is rebuilt from
        // baseChat.currentPartner; any earlier contents are dropped.
        super.loadData();
        synchronized (persons) {
            persons.clear();
            persons.addAll(PersonCache.getPersonsByIdString(baseChat.currentPartner));
        }
    }

    @Override
    public void setTitle(TextView tv_title, View progressBar,
                         TextView tv_sendStatus) {
        // The count is the size of the member list, so four resolved persons give "<multi
        // chat>(4<person>)". The progress bar is hidden because a group title has no pending
        // state.
        tv_title.setText(activity.getString(R.string.chat_multi_chat) + "("
                + persons.size() + activity.getString(R.string.chat_person)
                + ")");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setBaseChat(BaseChat baseChat) {
        super.setBaseChat(baseChat);
    }

    /**
     * Changing the partner string rebuilds the member list at once, so later title, count and send
     * checks use the new members.
     */
    public void setCurrentPartner(String partner) {
        baseChat.currentPartner = partner;
        synchronized (persons) {
            persons.clear();
            persons.addAll(PersonCache.getPersonsByIdString(baseChat.currentPartner));
        }
    }

    /**
     * Counts members by state: 5 is offline, 3 is left, and any other value is online. For
     * example, states 1, 3, 5, 5 give online 1, left 1, offline 2.
     */
    public String getSecondTitle() {
        int onlineNum = 0, leftNum = 0;
        int offlineNum = 0;
        synchronized (persons) {
            for (Person p : persons) {
                int state = p.getState();
                if (state == 5) {
                    offlineNum++;
                } else if (state == 3) {
                    leftNum++;
                } else {
                    onlineNum++;
                }
            }
        }
        return activity.getString(R.string.notification_online) + "："
                + onlineNum + " " + activity.getString(R.string.left) + "："
                + leftNum + " " + activity.getString(R.string.offline) + "："
                + offlineNum;
    }

    @Override
    public boolean checkChatMember(boolean isShowTip) {
        // A partner string with no comma holds a single id and is rejected: "12" shows the toast
        // and returns false, while "12,34" passes. The toast is shown whatever isShowTip is.
        if (!baseChat.currentPartner.contains(",")) {
            AndroidUtil.showShortToast_All(activity, activity
                    .getString(R.string.chat_please_add_chat_person));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void addTipMessage(int type, String str) {
        String content;
        // Type 0 gives the general forbidden text and ignores str. Any other type puts str,
        // followed by a comma, between two resource strings.
        if (type == 0) {
            content = activity.getResources().getString(R.string.chat_forbin);
        } else {
            content = activity.getResources().getString(
                    R.string.chat_to_forbiddenperson_1)
                    + str
                    + ","
                    + activity.getResources().getString(
                    R.string.chat_to_forbiddenperson_2);
        }
        // Posted to the activity handler as code 420 with the text in obj.
        Message msg = new Message();
        msg.what = 420;
        msg.obj = content;
        handler.sendMessage(msg);
    }

    @Override
    public void updateGroup(Group group, boolean isAdd) {
    }

    @Override
    public boolean containsPerson(long personId) {
        // Scans the members first. The current account's own id also counts as a member even if
        // the list lacks it.
        for (Person p : persons) {
            if (p.personId == personId) {
                return true;
            }
        }
        if (personId == GlobalData.currentAccount.person.personId) {
            return true;
        }
        return false;
    }

    @Override
    public BaseChatMessage getBaseChatMessage(String content) {
        // Every builder here passes 2 and the current partner string, plus the base chat, to the
        // factory.
        return BaseChatMessageFactory.getInstance().createMultiBaseChatMessage(
                2, baseChat.currentPartner,
                content, baseChat);
    }

    @Override
    public BaseChatMessage getLocationBaseChatMessage(PositionInfo po) {
        System.out.println("********multichatmodel getLocationBaseChatMessage************");
        return BaseChatMessageFactory.getInstance()
                .createMultiPositionChatMessage(
                        2,
                        baseChat.currentPartner, baseChat, po);
    }

    @Override
    public BaseChatMessage getRecordBaseChatMessage(long id, String path)
            throws IOException {
        // The fifth argument picks the file kind: 2 here for a recording, 3 for video and 1 for a
        // picture; the other arguments are the same.
        return BaseChatMessageFactory.getInstance()
                .createFileMultiBaseChatMessage(2,
                        baseChat.currentPartner, id, path,
                        2, baseChat);
    }

    @Override
    public BaseChatMessage getVideoBaseChatMessage(long id, String path)
            throws IOException {
        return BaseChatMessageFactory.getInstance()
                .createFileMultiBaseChatMessage(2,
                        baseChat.currentPartner, id, path,
                        3, baseChat);
    }

    @Override
    public BaseChatMessage getPicBaseChatMessage(long id, String path)
            throws IOException {
        return BaseChatMessageFactory.getInstance()
                .createFileMultiBaseChatMessage(2,
                        baseChat.currentPartner, id, path,
                        1, baseChat);
    }

    @Override
    public void addGroup(Group group) {
    }

    @Override
    public void deleteGroup(long parentId) {
    }

    public List<Person> getChatPersons() {
        return persons;
    }

    @Override
    public void noticeCheckChat(BaseChat baseChat) {
    }

    @Override
    public void noticeSingleChat(BaseChat baseChat, List<SingleChat> list,
                                 boolean isMe, boolean isRead) {
        // The parent handling always runs first; an empty or null batch then stops here.
        super.noticeSingleChat(baseChat, list, isMe, isRead);
        if (list == null || list.size() < 1) return;
        if (baseChat.id == this.baseChat.id) {//多人消息，属于当前聊天项
            // The batch counts as seen if its first message is already known. Then the members are
            // rebuilt and 401 is posted only when that first message is a tip message, and nothing
            // else is done.
            if (getSingleChatById(list.get(0).id) != null) {//已判断
                if (list.get(0).isTipMsg) {//重新解析群成员列表
                    synchronized (persons) {
                        persons.clear();
                        persons.addAll(PersonCache.getPersonsByIdString(baseChat.currentPartner));
                    }
                    Message msg = handler.obtainMessage();
                    msg.obj = list;
                    msg.what = 401;
                    msg.sendToTarget();
                }
                return;
            }
            // Any tip message in a new batch rebuilds the members from the current partner string.
            // Several tips give the same result as one.
            for (SingleChat ch : list) {
                if (ch.isTipMsg) {//重新解析群成员列表
                    synchronized (persons) {
                        persons.clear();
                        persons.addAll(PersonCache.getPersonsByIdString(baseChat.currentPartner));
                    }
                }
            }
            // The whole batch goes to the handler as 401, whether or not it held a tip message.
            Message msg = handler.obtainMessage();
            msg.obj = list;
            msg.what = 401;
            msg.sendToTarget();
            if (baseChat.id != this.baseChat.id) {
                this.baseChat = baseChat;
            }
        } else {//不是当前项，需要进行新消息提醒
            // A batch for another chat gives a preview only when it is neither sent by this user
            // nor already read; it also records which chat has the new message.
            if (!isMe && !isRead) {//不是自己发送的消息，也不是已读消息
                newMsgBaseChat = baseChat;
                Message msg = handler.obtainMessage();
                // The preview uses the last message of the batch. A sender id of 0 is shown with a
                // fixed resource label instead of a person's name.
                SingleChat ch = list.get(list.size() - 1);
                Person p = PersonCache.getPersonById(ch.sender);
                if (ch.sender != 0) {
                    msg.obj = p.name + ":" + ch.getShowContent();
                } else {
                    msg.obj = GlobalData.globalContext.getResources()
                            .getString(R.string.bq_data_link)
                            + ":" + ch.getShowContent();
                }
                msg.what = 402;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void noticeSelfQuitBaseChat(BaseChat bc, boolean isSuccess) {
        // Only a quit of the chat now on screen is reported: 410 on success, 411 on failure.
        if (baseChat.id == bc.id) {
            Message msg = handler.obtainMessage();
            if (isSuccess) {
                msg.what = 410;
            } else {
                msg.what = 411;
            }
            msg.sendToTarget();
        }
    }

    @Override
    public BaseChatMessage getSendFileBaseChatMessage(
            FileTranslation fileTranslation) {
        List<FileTranslation> fileTranslations = new ArrayList<FileTranslation>();
        fileTranslations.add(fileTranslation);
        // Builds the file message directly, not through the factory. It uses the user's id and
        // createId cast to int, the member count as the recipient count, record content of kind 4
        // for the file id, and the current time plus ChatMessageManager.timeInterver.
        BaseChatMessage msg = new BaseChatMessage(
                2,
                (int) GlobalData.currentAccount.person.personId,
                baseChat.currentPartner + "", persons.size(),
                BaseChatMessage.getRecordContent(fileTranslation.fileid,
                        4), fileTranslations,
                System.currentTimeMillis() + ChatMessageManager.timeInterver,
                false, (int) baseChat.createId, 0, "", 0L, 0L);
        // Reuses the chat's id when it has one; a chatId of 0 gets the current time in
        // milliseconds as a new id.
        if (baseChat.chatId != 0) {
            msg.setChatId(baseChat.chatId);
        } else {
            msg.setChatId(System.currentTimeMillis());
        }
        return msg;
    }

    @Override
    public int getModelType() {
        return MODEL_TYPE_MULI;
    }

    @Override
    public String getFileRecvIds() {
        // File recipients are the partner ids with the current user's own id removed.
        return StringUtil.deletePersonStr(baseChat.currentPartner,
                GlobalData.currentAccount.person.personId);
    }

    @Override
    public boolean sendMessageCheckChatMember(boolean isShowTip) {
        // Any global send block stops the check at once with the general tip (type 0) and returns
        // false.
        if (!GlobalData.isAllowSend || GlobalData.isAllPersonForbid
                || GlobalData.isAllDeptForbid) {
            addTipMessage(0, null);
            return false;
        } else {
            // Skipping the current user, a member is reachable unless their department or they
            // themselves are marked deleted in SeperatedInfoCache. Blocked ids gather as "id," and
            // the last comma is cut before names are looked up.
            boolean isAllowSend = false;
            StringBuilder sb = new StringBuilder();
            for (Person p : persons) {
                if (p.personId != GlobalData.currentAccount.person.personId) {
                    if (!SeperatedInfoCache.isDeletedDept(p.deptId)
                            && !SeperatedInfoCache.isDeletedPerson(p.personId)) {
                        isAllowSend = true;
                    } else {
                        sb.append(p.personId + ",");
                    }
                }
            }
            // For members self, B (reachable) and C (blocked), the string is "C", the result is
            // true, and the tip appears only if isShowTip. With no reachable member the tip always
            // appears, but if the list holds only the user, false is returned with no tip.
            if (!isAllowSend) {
                if (sb.length() > 0) {
                    addTipMessage(
                            1,
                            StringUtil.getPersonNameDelimiterStr(sb
                                    .substring(0, sb.length() - 1)));
                }
            } else {
                if (sb.length() > 0 && isShowTip) {
                    addTipMessage(
                            1,
                            StringUtil.getPersonNameDelimiterStr(sb
                                    .substring(0, sb.length() - 1)));
                }
            }
            return isAllowSend;
        }
    }

    @Override
    public boolean sendFileCheckChatMember(boolean isShowTip) {
        // The same rule as sendMessageCheckChatMember, but it uses the file-sending flags,
        // FileSeperatedInfoCache and the file tip.
        if (!GlobalData.isAllowSendFile || GlobalData.isAllPersonForbidSendFile
                || GlobalData.isAllDeptForbidSendFile) {
            addSendFileTipMessage(0, null);
            return false;
        } else {
            boolean isAllowSend = false;
            StringBuilder sb = new StringBuilder();
            for (Person p : persons) {
                if (p.personId != GlobalData.currentAccount.person.personId) {
                    if (!FileSeperatedInfoCache.isDeletedDept(p.deptId)
                            && !FileSeperatedInfoCache.isDeletedPerson(p.personId)) {
                        isAllowSend = true;
                    } else {
                        sb.append(p.personId + ",");
                    }
                }
            }
            if (!isAllowSend) {
                if (sb.length() > 0) {
                    addSendFileTipMessage(
                            1,
                            StringUtil.getPersonNameDelimiterStr(sb
                                    .substring(0, sb.length() - 1)));
                }
            } else {
                if (sb.length() > 0 && isShowTip) {
                    addSendFileTipMessage(
                            1,
                            StringUtil.getPersonNameDelimiterStr(sb
                                    .substring(0, sb.length() - 1)));
                }
            }
            return isAllowSend;
        }
    }

    @Override
    public BaseChatMessage getVoipBaseChatMessage(CallRecord calr, String path)
            throws IOException {
        return null;
    }

    @Override
    public void updateVoipSingleChat(BaseChat baseChat, SingleChat singleChat) {
    }
}
