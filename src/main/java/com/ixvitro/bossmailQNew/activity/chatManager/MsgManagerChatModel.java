/*
 * Model behind the main screen's message list. It keeps the visible chat list in step with
 * ChatManagerCache, runs keyword searches against the database, deletes chats, and turns change
 * notices into Handler messages. Loading, adding and removing first change the cache, then re-read
 * its list into dataList; while a search is active, getDataList returns the search results
 * instead. The listener callbacks never change the list themselves; they post codes (2, 3, 10,
 * 301, 302, 303, 306) that the handler's owner acts on, on the handler's thread. Several notices
 * are accepted and ignored.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.chatManager.item.BaseChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItem;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IChatManagerNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.BroadCastDB;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.database.SysChatDB;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主界面--消息页面模型层
 *
 */
public class MsgManagerChatModel implements IMsgNotice, IPersonChange,IPersonLoginOut,IChatManagerNotice {

    private Handler        handler;
    private Context        context;
    /**
     * Replaced by the cache's list on each refresh and null until one of the loading, adding or
     * removing methods has run; getLastUpdateTime, deleteAllBaseChat and containSingalBasechat
     * read it directly.
     */
    private List<ChatManagerItem> dataList;
    private List<ChatManagerItem> searchList;
    /**
     * Chat category this model shows; search maps 4 to system chats, 3 to broadcasts and any other
     * value to base chats.
     */
    private int            type;
    private boolean        isSearch=false;

    public MsgManagerChatModel(Handler handler, Context context, int type) {
        this.handler = handler;
        this.context = context;
        this.type = type;
        searchList=new ArrayList<ChatManagerItem>();
    }

    /**
     * dataList is refreshed before message 3 is posted, so the handler sees the new list; the
     * cache's full-data flag is returned.
     */
    public boolean reloadData() {
        ChatManagerCache.getInstance().loadData(this.type);
        refreshDataList();
        handler.sendEmptyMessage(3);
        return ChatManagerCache.getInstance().getIsFullData();
    }

    public void refreshDataList() {
        dataList = ChatManagerCache.getInstance().getChatList();
    }

    public boolean loadMoreData(int type, long lastupdatetime,int limitcount) {
        ChatManagerCache.getInstance().loadMoreData(type, lastupdatetime,limitcount);
        refreshDataList();
        // Posts 2 rather than reload's 3, so the handler's owner can tell an added page from a
        // full reload.
        handler.sendEmptyMessage(2);
        return ChatManagerCache.getInstance().getIsFullData();
    }

    public List<ChatManagerItem> getDataList() {
        if(isSearch){
            return searchList;
        }
        return dataList;
    }

    public void removeItems(long id) {
        ChatManagerCache.getInstance().removeItems(id);
        refreshDataList();
        // Search results are a separate list, so the removed chat is also dropped from them by id;
        // only the first match goes, and the break right after remove ends the iteration over the
        // changed list.
        if (searchList != null && searchList.size() > 0) {
            for (Iterator it = searchList.iterator(); it.hasNext();) {
                ChatManagerItem bc = (ChatManagerItem) it.next();
                if (bc.getId() == id) {
                    searchList.remove(bc);
                    break;
                }
            }
        }
    }

    public void addItem(ChatManagerItem bc) {
        ChatManagerCache.getInstance().addChatItem(bc);
        refreshDataList();
    }

    public long getLastUpdateTime() {
        long lastUpdateTime;
        // The last item's update time, or the current time when the list is empty.
        if (dataList.size() > 0) {
            ChatManagerItem bc = dataList.get(dataList.size() - 1);
            lastUpdateTime = bc.getLastUpdateTime();
        } else {
            lastUpdateTime = System.currentTimeMillis();
        }
        return lastUpdateTime;
    }

    public void search(String key) {
        searchList.clear();
        // The search flag is set before querying, so a failed query leaves getDataList returning
        // the cleared, empty search list.
        isSearch=true;
        BaseChatDB bdb = new BaseChatDB();
        // The key is passed through StringUtil.insertEscapeChar before it reaches the queries.
        String temp = StringUtil.insertEscapeChar(key);
        bdb.beginTransaction();
        try {
            if(type==4){
                searchList = bdb.getAllSysChatByTypeAndKey(type, temp);
            }else if(type==3){
                searchList = bdb.getAllBroadcastByTypeAndKey(type, temp);
            }else{
                searchList = bdb.getAllBaseChatByTypeAndKey(type, temp);
            }
            bdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bdb.endTransaction();
        }

    }
    
    public void cancelSearch(){
        isSearch=false;
        searchList.clear();
    }
    
    public boolean getIsSearch(){
        return isSearch;
    }

    /**
     * The first id's type decides which detail table is cleared, so all ids must be chats of one
     * type. An empty list, or a first id with no row, deletes no database rows. The cache entries
     * are dropped before the database rows.
     */
    public void deleteBaseChatList(List<Long> ids) {
        // Each id leaves BaseChatCache and the chat-manager cache before any database work starts.
        for (Long l : ids) {
            long delId=l;
            BaseChatCache.deleteBaseChat(delId);
            removeItems(delId);
        }
        BaseChatDB bdb = new BaseChatDB();
        SysChatDB scDB = new SysChatDB();
        BroadCastDB bcDB = new BroadCastDB();
        SingleChatDb singleChatDb = new SingleChatDb();
        FileTranslationDB fileTranslationDB = new FileTranslationDB();
        short delrecord = 0;
        bdb.beginTransaction();
        try {
            delrecord = bdb.findBaseChatById(ids.get(0)).type;
            if(delrecord==4){
                scDB.deleteSysChatByBaseChatIds(ids);
            }else if(delrecord==3){
                bcDB.deleteBroadCastByBaseChatIds(ids);
            }else{
                singleChatDb.deleteSingleChatByIds(ids);
                fileTranslationDB.deleteFileTranslationByIds(ids);
            }
            // Detail rows go before the base chat rows; a failure skips setTransactionSuccessful,
            // so the transaction ends unmarked.
            bdb.deleteBaseChatByIds2(ids);
            bdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bdb.endTransaction();
        }
        // Only system (4) and broadcast (3) deletions refresh the shared summary chat of that
        // type; delrecord stays 0 when the lookup failed, so nothing is refreshed.
        if(delrecord==4){
            udpateRecentBaseChat(delrecord,bdb);
        }else if(delrecord==3){
            udpateRecentBaseChat(delrecord,bdb);
        }
    }

    /**
     * Expects the cache to hold a summary chat for the type. It takes the subject of the newest
     * remaining chat of that type; with none left, the subject becomes a single space and the
     * summary leaves the cache, yet it is still written back to the database.
     */
    private void udpateRecentBaseChat(short type,BaseChatDB bdb){
        BaseChat bc = bdb.getRecentBaseChatByType(type);
        BaseChat broadBc = BaseChatCache.getBasechatByServerType(type);
        if (bc != null && bc.id > 0) {
            broadBc.subject = bc.subject;
        } else {
            broadBc.subject = " ";
            BaseChatCache.deleteBaseChat(broadBc.id);
        }
        bdb.updateBaseChatById(broadBc);
    }

    public void deleteAllBaseChat(){
        // The in-memory list is cleared even if the database delete below fails.
        dataList.clear();
        BaseChatDB bdb = new BaseChatDB();
        bdb.beginTransaction();
        try {
            bdb.deleteAllBaseChat2();
            bdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bdb.endTransaction();
        }
    }

    @Override
    public void noticeSingleChat(BaseChat baseChat, List<SingleChat> singleChats,boolean isSend,boolean isRead) {
        Message msg = handler.obtainMessage();
        msg.obj=baseChat;
        msg.what=301;
        msg.sendToTarget();
    }

    @Override
    public void noticeBroadcast(BaseChat baseChat,BroadCast broadcast,boolean isSend,boolean isRead) {
        Message msg = handler.obtainMessage();
        msg.obj=baseChat;
        msg.what=302;
        msg.sendToTarget();
        
    }

    /**
     * True when any single chat (type 1) in the list was created by this person; it locks dataList
     * while iterating and treats type-1 items as BaseChatManagerItem.
     */
    private boolean containSingalBasechat(long personId){
        synchronized (dataList) {
            for(ChatManagerItem bc:dataList){
                if(bc.getType()==1 && ((BaseChatManagerItem)bc).getBaseChat().createId==personId){
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public void update(Person person,boolean isStateChange) {
        // Posts 303 only for people with a single chat in the list, so changes to unrelated
        // contacts cause no redraw.
        if(containSingalBasechat(person.personId))
             handler.sendEmptyMessage(303);
    }

    @Override
    public void allUpdate() {
        handler.sendEmptyMessage(303);
    }

    @Override
    public void noticeSysChat(BaseChat baseChat,SystemChat chat,boolean isread) {
        Message msg = handler.obtainMessage();
        msg.obj=baseChat;
        msg.what=306;
        msg.sendToTarget();
    }

    @Override
    public void noticeSelfQuitBaseChat(BaseChat baseChat,boolean selfquit) {
        // Only the user's own quit triggers a refresh.
        if(selfquit){
            handler.sendEmptyMessage(303);
        }
    }

    @Override
    public void noticeCheckChat(BaseChat baseChat) {
        
    }

    public void loadfindfriend(List<FindFriendItem>persons){
        
    }

    @Override
    public void noticeVoipChatUpdate(BaseChat baseChat, SingleChat singleChat) {

    }

    @Override
    public void noticeOAMsg(BaseChat baseChat, OAMessage oaMessage, boolean isOfflineMsg) {

    }

    @Override
    public void noticeAffiche(BaseChat baseChat, Affiche affiche, boolean fromSelf, boolean isOfflineMsg) {

    }

    @Override
    public void noticeMsgSendState(BaseChat baseChat, SingleChat sc,boolean isSuccess) {
    }

    @Override
    public void updateChatItem(BaseChat bc) {
        // Sends the same code 301 as noticeSingleChat, so the handler treats an item update like a
        // new single-chat message.
        Message msg = handler.obtainMessage();
        msg.obj=bc;
        msg.what=301;
        msg.sendToTarget();
    }

    @Override
    public void removeChatItem(BaseChat bc) {
        Message msg = handler.obtainMessage();
        msg.obj=bc;
        msg.what=10;
        msg.sendToTarget();
    }

    @Override
    public void update(Person person, ContactInfo ci) {
        if(containSingalBasechat(person.personId))
            handler.sendEmptyMessage(303);
    }

    @Override
    public void startRefresh() {
        handler.sendEmptyMessage(303);
    }

    @Override
    public void offline() {
        handler.sendEmptyMessage(303);
    }

    @Override
    public void online() {
        handler.sendEmptyMessage(303);        
    }

}
