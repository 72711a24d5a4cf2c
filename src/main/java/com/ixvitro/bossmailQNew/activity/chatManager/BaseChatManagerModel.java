/*
 * Chat-manager model for ordinary conversations, where the type code chosen by the caller selects
 * the screen texts and is passed with the key to the search query. Deleting selected conversations
 * first drops each id from the base-chat cache and the manager lists. It then removes their
 * messages, file-transfer and call records and received-sid rows, and finally the conversation
 * rows, all between one begin and end on BaseChatDB.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.database.RecentSidDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.List;

public class BaseChatManagerModel extends ChatManagerModel {

    public BaseChatManagerModel(Handler handler, int type) {
        super(handler, type);
    }

    public void setTitleAndEmpty(TextView title, ImageView emptyIcon, TextView emptyCnt) {
        //页面属性设置:标题，背景颜色等
        if (type == 1) {
            title.setText(R.string.single_chat_msg_manager);
            emptyCnt.setText(R.string.no_single_chat);
            emptyIcon.setBackgroundResource(R.drawable.no_conversation_icon);
        } else if (type == 2) {
            title.setText(R.string.muli_chat_msg_manager);
            emptyCnt.setText(R.string.no_muli_chat);
            emptyIcon.setBackgroundResource(R.drawable.no_multiplayer_icon);
        }else if(type == 5){
            title.setText(R.string.group_chat_msg_manager);
            emptyCnt.setText(R.string.no_group_chat);
            emptyIcon.setBackgroundResource(R.drawable.no_group_icon);
        }
    }

    @Override
    public void search(String key) {
        // Clearing first and setting isSearch makes getDataList return searchList; if the query
        // throws, that cleared list is what the screen shows.
        searchList.clear();
        isSearch = true;

        BaseChatDB baseChatDB = new BaseChatDB();
        key = StringUtil.insertEscapeChar(key);
        baseChatDB.beginTransaction();
        try {
            searchList = baseChatDB.getAllBaseChatByTypeAndKey(type, key);
            baseChatDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            baseChatDB.endTransaction();
        }
    }

    public void deleteBaseChatList(List<Long> idList) {
        // Each id leaves the base-chat cache here, and removeItems drops it from the shared
        // manager cache and from the search results.
        for(Long item : idList){
            BaseChatCache.deleteBaseChat(item);
            removeItems(item);
        }

        BaseChatDB basechatDB = new BaseChatDB();
        SingleChatDb chatDB = new SingleChatDb();
        FileTranslationDB fileTranslationDB = new FileTranslationDB();
        RecentSidDB recentSidDB = new RecentSidDB();
        CallRecordDB callRecordDB = new CallRecordDB();
        // An exception in any delete is logged and skips setTransactionSuccessful; endTransaction
        // still runs in finally.
        basechatDB.beginTransaction();
        try {
            // 激情消息相关
            chatDB.deleteSingleChatByIds(idList);
            // 文件转发相关
            fileTranslationDB.deleteFileTranslationByIds(idList);
            // 呼叫记录相关
            callRecordDB.deleteCallRecordByIds(idList);
            // Recv_sid 相关
            for(Long idItem : idList){
                // Read from the database: the cache entries were removed above, and the rows go last.
                BaseChat bc = basechatDB.findBaseChatById(idItem);
                // An id with no conversation row has no createId and chatId pair to clear, so it
                // is skipped instead of dereferenced.
                if(null==bc){
                    continue;
                }
                recentSidDB.deleteRecvSids(bc.createId, bc.chatId);
            }
            // BaseChat 相关
            basechatDB.deleteBaseChatByIds2(idList);
            basechatDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            basechatDB.endTransaction();
        }
    }

}
