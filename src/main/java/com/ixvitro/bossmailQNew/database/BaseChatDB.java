package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.activity.chatManager.item.BroadChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.activity.chatManager.item.GroupChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.MuliChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.SingleChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.SystemChatManagerItem;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationFactory;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseChatDB extends AbstractDb {

    protected static String TABLE_NAME = "basechat", ID = "id", PARTNER = "partner",
            CURRENT_PARTNER = "currentpartner", CREATE_ID = "createid", CHAT_ID = "chatid",
            LAST_PERSON_INFO = "lastpersoninfo", SUBJECT = "subject", TYPE = "type",
            LOGTIME = "logtime", LAST_UPDATE_TIME = "lastupdatetime", UNREAD_NUM = "unreadnum",
            STATE = "state";

    public static String[] ALL_COLUMNS = {ID, PARTNER, CURRENT_PARTNER, CREATE_ID, CHAT_ID,
            SUBJECT, TYPE, LOGTIME, LAST_UPDATE_TIME, UNREAD_NUM};

    public BaseChat findBaseChatById(long id) {
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + ID + "=?", new String[]{id + ""});
        BaseChat obj = null;
        if (c != null && c.moveToFirst()) {
            obj = convertCursorToBaseChat(c);
        }
        c.close();
        return obj;
    }

    public List<BaseChat> findBaseChatByIds(List<Long> ids) {
        List<BaseChat> objs = new ArrayList<>();
        for (long id : ids) {
            BaseChat obj = findBaseChatById(id);
            if (obj != null) {
                objs.add(obj);
            }
        }
        return objs;
    }

    public BaseChat findBaseChatByCreateId(long createId, short type) {
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + CREATE_ID + "=? and " + TYPE + " =?",
                new String[]{createId + "", type + ""});
        BaseChat obj = null;
        if (c != null && c.moveToFirst()) {
            obj = convertCursorToBaseChat(c);
        }
        c.close();
        return obj;
    }

    /** Inserts a single-type chat (local type 11 to 18) as DatabaseHelper's onCreate does, and returns it */
    public BaseChat insertSingleTypeBaseChat(short type) {
        db.execSQL("insert into basechat values(null,'','',0,0,0,'',?,0,0,0,1);", new Object[]{type});
        return findBaseChatByCreateId(0, type);
    }

    public BaseChat findBaseChatBySingleCreateId(long createId) {
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where type = 1 and  " + CREATE_ID + "=?",
                new String[]{createId + ""});
        BaseChat obj = null;
        if (c != null && c.moveToFirst()) {
            obj = convertCursorToBaseChat(c);
        }
        c.close();
        return obj;
    }

    public BaseChat findSingleBaseChat(long userId) {
        BaseChat obj = null;
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where type = 1 and " + CREATE_ID + "=?",
                new String[]{userId + ""});
        if (c != null && c.moveToFirst()) {
            obj = convertCursorToBaseChat(c);
        }
        c.close();
        return obj;
    }
    public BaseChat findBQDataLinkChat() {
        BaseChat obj = null;
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where type = 6",
                null);
        if (c != null && c.moveToFirst()) {
            obj = convertCursorToBaseChat(c);
        }
        c.close();
        return obj;
    }

    public BaseChat findGroupBaseChat(long userId) {
        BaseChat obj = null;
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where type = 5 and " + CREATE_ID + "=?",
                new String[]{userId + ""});
        if (c != null && c.moveToFirst()) {
            obj = convertCursorToBaseChat(c);
        }
        c.close();
        return obj;
    }

    public List<AbsConversation> findLastestBaseChatByType(short type, long lastUpdateTime) {
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where type = ? and state = 0 and lastupdatetime > ? order by " +
                LAST_UPDATE_TIME + " desc limit 100", new String[]{type + "", lastUpdateTime + ""});
        List<AbsConversation> baseChats = new ArrayList<>();
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            baseChats.add(ConversationFactory.createConversationByBasechat(baseChat));
        }
        c.close();
        return baseChats;
    }

    public BaseChat findMultiBaseChat(long user1,long user2) {
        BaseChat obj = null;
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where type = 2 and " + CREATE_ID + "=? and " +CHAT_ID + " = ? ",
                new String[]{user1 + "",user2+""});
        if (c != null && c.moveToFirst()) {
            obj = convertCursorToBaseChat(c);
        }
        c.close();
        return obj;
    }

    public List<BaseChat> getSingleBasechatList(){
        List<BaseChat> baseChats=new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + ">10", new String[]{});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            baseChats.add(baseChat);
        }
        c.close();
        return baseChats;
    }

    public List<BaseChat> getLastestBaseChat() {
        List<BaseChat> baseChats = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + "!=" + 4 +
                        " and " + TYPE + "!=" + 3 + " and " + STATE + " = 0 order by " +
                        LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{100 + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            if (baseChat.isSingleType()) {
                baseChat = BaseChatCache.getBasechatByLocalType(baseChat.type);
            }
            baseChats.add(baseChat);
        }
        c.close();
        return baseChats;
    }

    public List<BaseChat> getLastestBaseChatByType(int type) {
        List<BaseChat> baseChats = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + type +
                " and(" + STATE + "=" + 1 + " or " + STATE + "=" + 0 + ")order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{100 + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            baseChats.add(baseChat);
        }
        c.close();
        return baseChats;
    }

    public List<ChatManagerItem> getLastestSingleItemByType() {
        List<ChatManagerItem> basechats = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 1 +
                " and(" + STATE + "=" + 1 + " or " + STATE + "=" + 0 + ")order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{100 + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem item = new SingleChatManagerItem(baseChat);
            basechats.add(item);
        }
        c.close();
        return basechats;
    }

    public List<ChatManagerItem> getLastestMultiItemByType() {
        List<ChatManagerItem> basechats = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 2 +
                        " and(" + STATE + "=" + 1 + " or " + STATE + "=" + 0 + ")order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{100 + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem item = new MuliChatManagerItem(baseChat);
            basechats.add(item);
        }
        c.close();
        return basechats;
    }

    public List<ChatManagerItem> getLastestGroupItemByType() {
        List<ChatManagerItem> basechats = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 5 +
                        " and(" + STATE + "=" + 1 + " or " + STATE + "=" + 0 + ")order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{100 + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem item = new GroupChatManagerItem(baseChat);
            basechats.add(item);
        }
        c.close();
        return basechats;
    }

    public List<ChatManagerItem> getLastestBroadItemByType() {
        List<ChatManagerItem> basechats = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 3 +
                        " and(" + STATE + "=" + 1 + " or " + STATE + "=" + 0 + ")order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{100 + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem item = new BroadChatManagerItem(baseChat);
            basechats.add(item);
        }
        c.close();
        return basechats;
    }

    public List<ChatManagerItem> getLastestSystemItemByType() {
        List<ChatManagerItem> basechats = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 4 +
                        " and(" + STATE + "=" + 1 + " or " + STATE + "=" + 0 + ")order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{100 + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem item = new SystemChatManagerItem(baseChat);
            basechats.add(item);
        }
        c.close();
        return basechats;
    }

    public int getSingleTypeBasechatCount(int type, int limit) {
        Cursor c = db.rawQuery("select sum(" + UNREAD_NUM + ") from " + TABLE_NAME + " where " + TYPE + " = " + type
                        + " order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{limit + ""});
        int count = 0;
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public List<ChatManagerItem> getAllBaseChatByTypeAndKey(int type, String key) {
        String selection = TABLE_NAME + "." + ID + " " + ID + ", "
                + TABLE_NAME + "." + PARTNER + " " + PARTNER + ", "
                + TABLE_NAME + "." + CURRENT_PARTNER + " " + CURRENT_PARTNER + ", "
                + TABLE_NAME + "." + LAST_PERSON_INFO + " " + LAST_PERSON_INFO + ", "
                + TABLE_NAME + "." + CREATE_ID + " " + CREATE_ID + ", "
                + TABLE_NAME + "." + CHAT_ID + " " + CHAT_ID + ", "
                + TABLE_NAME + "." + SUBJECT + " " + SUBJECT + ", "
                + TABLE_NAME + "." + LOGTIME + " " + LOGTIME + ", "
                + TABLE_NAME + "." + LAST_UPDATE_TIME + " " + LAST_UPDATE_TIME;
        Cursor c = db.rawQuery("select distinct " + selection
                        + " from " + TABLE_NAME + ", " + SingleChatDb.TABLE_NAME
                        + " where " + TABLE_NAME + "." + TYPE + " = " + type + " and "
                        + SingleChatDb.TABLE_NAME + "." + SingleChatDb.CHAT_TYPE + " = 0"
                        + " and " + SingleChatDb.IS_TIP_MSG + " = 0"
                        + " and " + TABLE_NAME + "." + ID + " = " + SingleChatDb.BASECHAT_ID
                        + " and (" + SingleChatDb.CONTENT.toLowerCase() + " like ? escape '/' )"
                        + " order by " + TABLE_NAME + "." + LAST_UPDATE_TIME
                , new String[]{"%" + key.toLowerCase() + "%"});

        List<ChatManagerItem> basechats = new ArrayList<>(c.getCount());

        long start = System.currentTimeMillis();
        System.out.println("start time:" + start);
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat2(c, type);
            basechats.add(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
        }
        long end = System.currentTimeMillis();
        System.out.println("end time:" + end);
        c.close();
        return basechats;
    }

    public List<ChatManagerItem> getAllBroadcastByTypeAndKey(int type, String key) {
        String selection = TABLE_NAME + "." + ID + " " + ID + ", "
                + TABLE_NAME + "." + PARTNER + " " + PARTNER + ", "
                + TABLE_NAME + "." + CURRENT_PARTNER + " " + CURRENT_PARTNER + ", "
                + TABLE_NAME + "." + LAST_PERSON_INFO + " " + LAST_PERSON_INFO + ", "
                + TABLE_NAME + "." + CREATE_ID + " " + CREATE_ID + ", "
                + TABLE_NAME + "." + CHAT_ID + " " + CHAT_ID + ", "
                + TABLE_NAME + "." + SUBJECT + " " + SUBJECT + ", "
                + TABLE_NAME + "." + LOGTIME + " " + LOGTIME + ", "
                + TABLE_NAME + "." + LAST_UPDATE_TIME + " " + LAST_UPDATE_TIME;
        Cursor c = db.rawQuery("select " + selection +
                        " from " + TABLE_NAME + ", " + BroadCastDB.TABLE_NAME +
                        " where " + TABLE_NAME + "." + TYPE + " = " + type +
                        " " + "and " + TABLE_NAME + "." + ID + " = " + BroadCastDB.BASECHATID +
                        " and (" + BroadCastDB.CONTENT.toLowerCase() + " like ? escape '/' )" +
                        " order by " + TABLE_NAME + "." + LAST_UPDATE_TIME
                , new String[]{"%" + key.toLowerCase() + "%"});

        List<ChatManagerItem> broadItemList = new ArrayList<>(c.getCount());

        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat2(c, type);
            ChatManagerItem broadChatItem = new BroadChatManagerItem(baseChat);
            broadItemList.add(broadChatItem);
        }
        c.close();

        return broadItemList;
    }

    public List<ChatManagerItem> getAllSysChatByTypeAndKey(int type, String key) {
        String selection = TABLE_NAME + "." + ID + " " + ID + ", "
                + TABLE_NAME + "." + PARTNER + " " + PARTNER + ", "
                + TABLE_NAME + "." + CURRENT_PARTNER + " " + CURRENT_PARTNER + ", "
                + TABLE_NAME + "." + LAST_PERSON_INFO + " " + LAST_PERSON_INFO + ", "
                + TABLE_NAME + "." + CREATE_ID + " " + CREATE_ID + ", "
                + TABLE_NAME + "." + CHAT_ID + " " + CHAT_ID + ", "
                + TABLE_NAME + "." + SUBJECT + " " + SUBJECT + ", "
                + TABLE_NAME + "." + LOGTIME + " " + LOGTIME + ", "
                + TABLE_NAME + "." + LAST_UPDATE_TIME + " " + LAST_UPDATE_TIME;
        Cursor c = db.rawQuery("select " + selection +
                        " from " + TABLE_NAME + ", " + SysChatDB.TABLE_NAME +
                        " where " + TABLE_NAME + "." + TYPE + " = " + type + " and " + TABLE_NAME + "." + ID + " = " + SysChatDB.BASECHATID +
                        " and ((" + SysChatDB.CONTENT.toLowerCase() + " like ? escape '/' ) " +
                        "or (" + SysChatDB.STYLE.toLowerCase() + " like ? escape '/' ))" +
                        " order by " + TABLE_NAME + "." + LAST_UPDATE_TIME
                , new String[]{"%" + key.toLowerCase() + "%", "%" + key.toLowerCase() + "%"});
        List<ChatManagerItem> items = new ArrayList<>(c.getCount());
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat2(c, type);
            ChatManagerItem item = new SystemChatManagerItem(baseChat);
            items.add(item);
        }
        c.close();
        return items;
    }

    public BaseChat getSingleChatByCreater(int type, long creatId) {
        BaseChat baseChat = null;
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + type + " and " + CREATE_ID + " = " + creatId
                , null);
        if (c != null && c.moveToFirst()) {
            baseChat = convertCursorToBaseChat(c);
        }
        c.close();
        return baseChat;
    }

    public BaseChat getGroupChatByCreater(int type, long creatId) {
        BaseChat baseChat = null;
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + type + " and " + CREATE_ID + " = " + creatId
                , null);
        if (c != null && c.moveToFirst()) {
            baseChat = convertCursorToBaseChat(c);
        }
        c.close();
        return baseChat;
    }

    public BaseChat getMuliChatByCreater(int type, long creatorId, long chatId) {
        BaseChat baseChat = null;
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + type + " and " + CREATE_ID
                + " = " + creatorId + " and " + CHAT_ID + " = " + chatId
                , null);
        if (c != null && c.moveToFirst()) {
            baseChat = convertCursorToBaseChat(c);
        }
        c.close();
        return baseChat;
    }

    public List<BaseChat> getCountBaseChatByType(int type, long lastUpdateTime, int limit) {
        List<BaseChat> baseChats = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + type + " and " +
                        LAST_UPDATE_TIME + " < " + lastUpdateTime + " order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{limit + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            baseChats.add(baseChat);
        }
        c.close();
        return baseChats;
    }

    public List<ChatManagerItem> getCountSingleItem(long lastUpdatetime, int limit) {
        List<ChatManagerItem> singleItems = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 1 + " and " +
                        LAST_UPDATE_TIME + " < " + lastUpdatetime + " order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{limit + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem singleItem = new SingleChatManagerItem(baseChat);
            singleItems.add(singleItem);
        }
        c.close();
        return singleItems;
    }

    public List<ChatManagerItem> getCountMultiItem(long lastUpdatetime, int limit) {
        List<ChatManagerItem> singleItems = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 2 + " and " +
                        LAST_UPDATE_TIME + " < " + lastUpdatetime + " order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{limit + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem singleItem = new MuliChatManagerItem(baseChat);
            singleItems.add(singleItem);
        }
        c.close();
        return singleItems;
    }

    public List<ChatManagerItem> getCountGroupItem(long lastUpdatetime, int limit) {
        List<ChatManagerItem> singleItems = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 5 + " and " +
                        LAST_UPDATE_TIME + " < " + lastUpdatetime + " order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{limit + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem singleItem = new GroupChatManagerItem(baseChat);
            singleItems.add(singleItem);
        }
        c.close();
        return singleItems;
    }

    public List<ChatManagerItem> getCountBroadItem(long lastUpdatetime, int limit) {
        List<ChatManagerItem> singleItems = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 3 + " and " +
                        LAST_UPDATE_TIME + " < " + lastUpdatetime + " order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{limit + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem singleItem = new BroadChatManagerItem(baseChat);
            singleItems.add(singleItem);
        }
        c.close();
        return singleItems;
    }

    public List<ChatManagerItem> getCountSystemItem(long lastUpdatetime, int limit) {
        List<ChatManagerItem> singleItems = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = " + 4 + " and " +
                        LAST_UPDATE_TIME + " < " + lastUpdatetime + " order by " + LAST_UPDATE_TIME + " desc" + " limit ?",
                new String[]{limit + ""});
        while (c.moveToNext()) {
            BaseChat baseChat = convertCursorToBaseChat(c);
            ChatManagerItem singleItem = new SystemChatManagerItem(baseChat);
            singleItems.add(singleItem);
        }
        c.close();
        return singleItems;
    }

    public long insertBaseChat(BaseChat baseChat) {
        ZzyUtil.printMessage("start save BaseChat..." + baseChat);
        ContentValues cv = convertBaseChatToCV(baseChat);
        long id = db.insert(TABLE_NAME, null, cv);
        baseChat.id = id;
        ZzyUtil.printMessage("end save BaseChat..." + baseChat);
        return id;
    }

    public int updateBaseChatById(BaseChat BaseChat) {
        ZzyUtil.printMessage("start update BaseChat..." + BaseChat);
        ContentValues cv = convertBaseChatToCV(BaseChat);
        return db.update(TABLE_NAME, cv, ID + "=?", new String[]{BaseChat.id + ""});
    }

    public void deleteBaseChatById(long id) {
        System.out.println("deleteBaseChatById");
        db.execSQL("update " + TABLE_NAME + " set " + STATE + " = " + 1 + ", " + UNREAD_NUM + " = 0 "
                + "where " + ID + "=" + id);
    }

    public void deleteBroadCastChat() {
        db.execSQL("delete from " + TABLE_NAME + " where " + TYPE + "=" + 3);
    }
    public void deleteSysChat() {
        db.execSQL("delete from " + TABLE_NAME + " where " + TYPE + "=" + 4);
    }
    public void deleteBaseChatById2(long id) {
        db.execSQL("delete from " + TABLE_NAME + " where " + ID + "=" + id);
    }

    public void deleteBaseChatByIds(List<Long> ids) {
        for (long id : ids) {
            deleteBaseChatById(id);
        }
    }

    public void deleteBaseChatByIds2(List<Long> ids) {
        for (long id : ids) {
            deleteBaseChatById2(id);
        }
    }

    public void deleteAllBaseChat() {
        db.execSQL("update " + TABLE_NAME + " set " + STATE + " = " + 1 + ", " + UNREAD_NUM + " = 0");
    }

    public void deleteAllBaseChat2() {
        db.execSQL("delete from " + TABLE_NAME + " where " + TYPE + "<=10");
        BaseChat baseChat = new BaseChat();
        baseChat.state = BaseChat.STATE_DELETE;
        ContentValues cv = convertBaseChatToCV(baseChat);
        cv.remove(TYPE);
        db.update(TABLE_NAME, cv, TYPE + ">?", new String[]{"10"});
    }

    public void deleteBaseCTimeBefore(long time) {
        db.execSQL("delete from " + TABLE_NAME + " where " + LAST_UPDATE_TIME + " < " + time);
    }

    public void deleteSubBasechatByType(int type) {
        db.execSQL("update " + TABLE_NAME + " set " + STATE + " = " + 1 + ", " + UNREAD_NUM + " = 0 "
                + "where " + TYPE + "=?", new String[]{type + ""});
    }

    public void resetUnreadnum(long basechatId) {
        db.execSQL("update " + TABLE_NAME + " set " + UNREAD_NUM + " = 0 where " + ID + "=" + basechatId);
    }

    public void resetUnreadnum(List<Long> basechatIds) {
        for (long id : basechatIds) {
            resetUnreadnum(id);
        }
    }
    public void setUnreadnum(long basecahtId , int unreadnum) {
        db.execSQL("update " + TABLE_NAME + " set " + UNREAD_NUM + " = "+unreadnum+" where " +ID + "=" + basecahtId);
    }

    public void setSubject(long basecahtId , String subject) {
        db.execSQL("update " + TABLE_NAME + " set " + SUBJECT + " = ? where " +ID + "=" + basecahtId,
                new Object[]{subject});
    }

    public void updateUnreadnum(long basechatId , int unreadnum) {
        db.execSQL("update " + TABLE_NAME + " set " + UNREAD_NUM + " = " +unreadnum+ " where " +ID + "=" + basechatId);
    }

    public BaseChat getRecentBaseChatByType(int type) {
        Cursor c = db.rawQuery("select *,max(" + LAST_UPDATE_TIME + ") from " + TABLE_NAME
                        + " where " + TYPE + " = " + type
                , new String[]{});
        BaseChat basechat = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            basechat = convertCursorToBaseChat(c);
        }
        c.close();
        return basechat;
    }

    public void resetUnreadnumAndSubject(long basechatId) {
        db.execSQL("update " + TABLE_NAME + " set " + UNREAD_NUM + " = 0," + SUBJECT + " ='' where " + ID + "=" + basechatId);
    }

    public void updateMailBaseChat(String subject, String partner, String lastPerson) {
        db.execSQL("update " + TABLE_NAME + " set " + UNREAD_NUM + " = " + UNREAD_NUM + "+1," + SUBJECT + " =?," +
                PARTNER + " =?," +
                CURRENT_PARTNER + " =?," +
                LOGTIME + " ='" + System.currentTimeMillis() + "'," +
                LAST_UPDATE_TIME + " ='" + System.currentTimeMillis() + "'," +
                STATE + " = 0" +
                " where " + TYPE + "=14", new Object[]{subject, partner, lastPerson});
    }

    public void resetMailUnreadnum() {
        db.execSQL("update " + TABLE_NAME + " set " + UNREAD_NUM + " = 0 where " + TYPE + "=14");
    }

    public void updateMailState() {
        db.execSQL("update " + TABLE_NAME + " set " + STATE + " = 1 where " + TYPE + "=14");
    }


    protected ContentValues convertBaseChatToCV(BaseChat baseChat) {
        ContentValues cv = new ContentValues();
        cv.put(CHAT_ID, baseChat.chatId);
        cv.put(CREATE_ID, baseChat.createId);
        cv.put(CURRENT_PARTNER, baseChat.currentPartner);
        cv.put(LAST_PERSON_INFO, baseChat.lastPersonInfo);
        cv.put(LAST_UPDATE_TIME, baseChat.lastUpdateTime);
        cv.put(LOGTIME, baseChat.logTime);
        cv.put(PARTNER, baseChat.partner);
        cv.put(SUBJECT, baseChat.subject);
        cv.put(TYPE, baseChat.type);
        cv.put(UNREAD_NUM, baseChat.unReadNum);
        cv.put(STATE, baseChat.state);
        return cv;
    }

    protected BaseChat convertCursorToBaseChat(Cursor c) {
        BaseChat basechat = new BaseChat();
        basechat.chatId = c.getLong(c.getColumnIndex(CHAT_ID));
        basechat.createId = c.getLong(c.getColumnIndex(CREATE_ID));
        basechat.currentPartner = c.getString(c.getColumnIndex(CURRENT_PARTNER));
        basechat.id = c.getLong(c.getColumnIndex(ID));
        basechat.lastPersonInfo = c.getLong(c.getColumnIndex(LAST_PERSON_INFO));
        basechat.lastUpdateTime = c.getLong(c.getColumnIndex(LAST_UPDATE_TIME));
        basechat.logTime = c.getLong(c.getColumnIndex(LOGTIME));
        basechat.partner = c.getString(c.getColumnIndex(PARTNER));
        basechat.subject = c.getString(c.getColumnIndex(SUBJECT));
        basechat.type = c.getShort(c.getColumnIndex(TYPE));
        basechat.unReadNum = c.getInt(c.getColumnIndex(UNREAD_NUM));
        basechat.state = c.getShort(c.getColumnIndex(STATE));
        SingleChatDb sdb = new SingleChatDb();
        basechat.maxRecvSid = sdb.getMaxBaseChatRevSid(basechat.id);
        return basechat;
    }

    protected BaseChat convertCursorToBaseChat2(Cursor c, int type) {
        BaseChat basechat = new BaseChat();
        basechat.chatId = c.getLong(c.getColumnIndex(CHAT_ID));
        basechat.createId = c.getLong(c.getColumnIndex(CREATE_ID));
        basechat.currentPartner = c.getString(c.getColumnIndex(CURRENT_PARTNER));
        basechat.id = c.getLong(c.getColumnIndex(ID));
        basechat.lastPersonInfo = c.getLong(c.getColumnIndex(LAST_PERSON_INFO));
        basechat.lastUpdateTime = c.getLong(c.getColumnIndex(LAST_UPDATE_TIME));
        basechat.logTime = c.getLong(c.getColumnIndex(LOGTIME));
        basechat.partner = c.getString(c.getColumnIndex(PARTNER));
        basechat.subject = c.getString(c.getColumnIndex(SUBJECT));
        basechat.type = (short) type;
        return basechat;
    }

    public void clearAllUnreadNumber() {
        db.execSQL("update " + TABLE_NAME + " set " + UNREAD_NUM + " = 0");
    }

    public static String getCreateSQL() {
        return "create table if not exists " + TABLE_NAME + "(" +
                ID + " integer primary key," +
                PARTNER + " varchar," +
                CURRENT_PARTNER + " varchar," +
                LAST_PERSON_INFO + " integer," +
                CREATE_ID + " long," +
                CHAT_ID + " long," +
                SUBJECT + " varchar," +
                TYPE + " integer(2)," +
                LOGTIME + " long," +
                LAST_UPDATE_TIME + " long," +
                UNREAD_NUM + " integer(4)," +
                STATE + " short" +
                ");";
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

    public short getOABaseChatState(){
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = "+ 17, new String[] {});
        c.moveToFirst();
        return c.getShort(c.getColumnIndex(STATE));
    }

}
