/*
 * Handles receipt-reminder notices for announcements. A reminder is parsed and dropped unless
 * AfficheDB already holds the announcement it names; otherwise it becomes a tip message in the
 * sender's single chat. Both entry points lead to saveReceiptRemindMsg: execute takes a raw packet
 * and executeLogic a parser positioned at the record. saveReceiptRemindMsg wraps the reminder in a
 * BaseChatMessage and hands it to saveMessage. saveMessage writes the SingleChat row, refreshes
 * BaseChatCache and ChatManagerCache, and notifies listeners, and ringAfterSaveMessage runs only
 * after that save.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.ReceiptRemind;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.database.ReceiptRemindDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.socket.data.affiche.SMessageReceiptRemind;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReceiptRemindMessageManager extends MessageManager {


    /**
     * Reads a whole SMessageReceiptRemind from the bytes and saves the tip as unread. Unlike
     * executeLogic, it writes no ReceiptRemindDB row and does not scale the update time itself.
     */
    @Override
    public void execute(byte[] content ,boolean isoffline) throws ConvertDataException {
        DataParser dp = new DataParser(content);
        SMessageReceiptRemind smessageaffichechat = new SMessageReceiptRemind();
        smessageaffichechat.convertByDp(dp);
        // 根据通告id查询通告是否存在
        AfficheDB afficheDB = new AfficheDB();
        Object affiche = afficheDB.getAfficheByAfficheId(smessageaffichechat.mAfficheId);

        // A reminder for an announcement that is not held locally is ignored, and nothing is
        // saved.
        if (affiche != null) {
            ReceiptRemind affichechat = new ReceiptRemind();
            affichechat.afficheId = smessageaffichechat.mAfficheId;
            affichechat.sid = smessageaffichechat.mSid;
            affichechat.updatetime = smessageaffichechat.mUpdateTime;
            affichechat.contactid = smessageaffichechat.mFromId;
            String tip = GlobalData.globalContext.getString(R.string.affiche_receipt_remind_hint);
            saveReceiptRemindMsg(affichechat , false ,  isoffline , tip);
        }

    }

    /**
     * Reads one reminder record from a shared parser, where the read order is the wire layout, so
     * adding or removing a parse call shifts every later field. Returns null when the announcement
     * is unknown, otherwise the chat updated by the saved tip. sendTime, extend1 and extend2 are
     * not used.
     */
    @Override
    public BaseChat executeLogic(DataParser dp,
                                 boolean isOffline, long sendTime,
                                 long extend1, long extend2, boolean isRead)
            throws ConvertDataException {

        // The four leading header fields are read and discarded only to move the parser past them.
        dp.parseShortLH();
        dp.parseShort();
        dp.parseLong();
        dp.parseLong();

        BaseChat baseChat = null;

        ReceiptRemind receiptRemind = new ReceiptRemind();
        receiptRemind.afficheId = dp.parseLong();
        receiptRemind.contactid = dp.parseLong();
        // 高32位与低位拼接成sid
        receiptRemind.sid = dp.parseLong() << 32 & 0xFFFFFFFF00000000L | dp.parseLong() & 0xFFFFFFFFFFFFFFFFL;
        // The wire value is multiplied by 1000, so 1700000000 becomes 1700000000000.
        receiptRemind.updatetime = dp.parseLong() * 1000L;

        // 根据通告id查询通告是否存在
        AfficheDB afficheDB = new AfficheDB();
        Object affiche = afficheDB.getAfficheByAfficheId(receiptRemind.afficheId);

        if (affiche != null) {
            ReceiptRemindDB remindDB = new ReceiptRemindDB();
            // endTransaction sits in finally so the transaction is closed even when the insert
            // throws. The exception is only printed, and the tip message below is still saved.
            try {
                remindDB.beginTransaction();
                remindDB.insertReceiptRemind(receiptRemind);
                remindDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                remindDB.endTransaction();
            }
            String tip = GlobalData.globalContext.getString(R.string.affiche_receipt_remind_hint);
            baseChat = saveReceiptRemindMsg(receiptRemind, isRead, isOffline, tip);
        }
        return baseChat;
    }

    /**
     * Builds the BaseChat summary and one SingleChat row for the message, stores them, and returns
     * the chat as merged by BaseChatCache. isLastTime clears the unread count and takes the last
     * person from the receiver ids instead of the sender. It also suppresses notifications unless
     * the message has a receive sid.
     */
    @Override
    public BaseChat saveMessage(BaseChatMessage message, boolean isLastTime) {
        short type = (short) message.getMsgType();
        String content = message.getContent();
        String ids = message.getRecvIds();

        BaseChat baseChat = new BaseChat();
        baseChat.type = type;
        baseChat.lastUpdateTime = message.getSendTime();
        baseChat.logTime = message.getSendTime();


        // e.g. a fresh unread message gives 1; a read message, or any message saved with
        // isLastTime, gives 0.
        baseChat.unReadNum = isLastTime || message.isRead() ? 0 : 1;
        baseChat.chatId = message.getChatId();
        baseChat.partner = ids;
        baseChat.currentPartner = ids;
        baseChat.createId = message.getSendPersonId();

        // For types other than 4, 7, 8 and 9 the sender must be known. An unknown id gets an empty
        // placeholder person, and a cached person whose deptId is -1 triggers a contact request; a
        // failed request is only printed.
        if (type != 4
                && type != 8
                && type != 7
                && type != 9) {
            if (PersonCache.getPersonById(baseChat.createId) == null) {
                PersonCache.insertEmptyNewPersonById(baseChat.createId, 0L,
                        "");
            } else {
                if (PersonCache.getPersonById(baseChat.createId).deptId == -1) {
                    ContactSingleManager contactSingleManager = new ContactSingleManager();
                    try {
                        contactSingleManager.sendRequest(baseChat.createId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        SingleChatDb sdb = new SingleChatDb();

        List<SingleChat> singleChatList = new ArrayList<SingleChat>();


        if (!isLastTime) {
            baseChat.lastPersonInfo = message.getSendPersonId();
        } else {
            // Integer.valueOf throws NumberFormatException unless ids is a plain integer string.
            // saveReceiptRemindMsg always passes false, so it never reaches this branch.
            baseChat.lastPersonInfo = Integer.valueOf(ids);
        }

        // The row is created with type 0 and chatType 11; the zero sids set by initSingleChat are
        // replaced below with the message's own.
        SingleChat singleChat = initSingleChat((short) 0,
                (short) 11, content,
                message.getSendTime(), isLastTime, message.getSendPersonId());
        singleChat.isTipMsg = message.isTipText();
        singleChat.fileTrans = null;
        singleChat.callRecord = null;
        singleChat.positionInfo = null;
        singleChat.receiptRemind = message.getReceiptRemind();
        singleChat.rev_sid = message.getRevSid();
        singleChat.send_sid = message.getSendSid();
        baseChat.subject = singleChat.getShowContent();
        // The database id is stored on the message, which ringAfterSaveMessage later receives.
        long mesId = sdb.insertSingleChat(baseChat, singleChat, isLastTime);
        message.setMid(mesId);

        singleChatList.add(singleChat);


        short singletype = singleChat.chatType;
        // Listeners and the caller receive the chat returned by updateBaseChatList, while the chat
        // manager item is built from the local baseChat.
        BaseChat updatedChat = BaseChatCache.updateBaseChatList(baseChat, isLastTime);
        ChatManagerCache.getInstance().addChatItem(
                ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
        ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);

        // Listeners are told only about messages that are not offline and that are either saved
        // normally or carry a receive sid.
        if ((!isLastTime || message.getRevSid() != 0) && singleChatList.size() > 0 && !message.isOffline()) {
            BaseChatCache.notifySingleChat(updatedChat, singleChatList, isLastTime,
                    message.isRead());
        }

        if ((!isLastTime || message.getRevSid() != 0) && BaseChatCache.iMainNotice != null && singleChatList.size() > 0 && !message.isOffline()) {
            BaseChatCache.iMainNotice.update(true);
        }
        return updatedChat;

    }


    /**
     * Wraps the reminder as a tip-text message from the contact, stamped with the reminder's
     * update time and sid, and saves it as a normal (not isLastTime) message. The contact id is
     * narrowed to int. ringAfterSaveMessage is called after saveMessage so it receives the saved
     * chat.
     */
    public BaseChat saveReceiptRemindMsg(ReceiptRemind mesg, boolean isRead, boolean isOffline, String tip) {
        BaseChat baseChat;
        BaseChatMessage message;
        message = new BaseChatMessage(1,
                (int) mesg.contactid, "" + GlobalData.currentAccount.person.personId,
                1, tip,
                new ArrayList<FileTranslation>(), mesg.updatetime, false,
                (int) mesg.contactid, 0, "", mesg.sid, 0L);
        message.setTipText(true);
        message.setOffline(isOffline);
        message.setRead(isRead);
        message.setReceiptRemind(mesg);
        baseChat = saveMessage(message, false);

        ringAfterSaveMessage(message, baseChat, false, isRead, isOffline, false);
        return baseChat;
    }

    /**
     * Fills a SingleChat with fixed defaults: zero sids and chat id, an empty style and the
     * inherited sendsuccess state.
     */
    private SingleChat initSingleChat(short type, short chatType,
                                      String content, long logTime, boolean lastTime, long sender) {
        SingleChat sc = new SingleChat();
        sc.rev_sid = 0;
        sc.send_sid = 0;
        sc.type = type;
        sc.chatType = chatType;
        sc.baseChatId = 0;
        sc.content = content;
        sc.logTime = logTime;
        sc.state = sendsuccess;
        sc.style = "";
        sc.sender = sender;
        return sc;
    }

    /**
     * This manager sends nothing: the packet is ignored and null is returned.
     */
    @Override
    public BaseChat sendRequest(SendPacket sp) throws IOException {
        return null;
    }

}
