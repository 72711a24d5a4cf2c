/*
 * Chat-manager model for broadcast messages: it sets a fixed title and empty state, searches
 * broadcasts by this model's type and a keyword, and deletes selected broadcasts.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.BroadCastDB;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.List;

public class BroadChatManagerModel extends ChatManagerModel {

    public BroadChatManagerModel(Handler handler, int type) {
        super(handler, type);
    }

    @Override
    public void setTitleAndEmpty(TextView title, ImageView emptyIcon, TextView emptyCnt) {
        // These texts are the same for every type value.
        title.setText(R.string.broadcastmessage);
        emptyCnt.setText(R.string.no_broad_chat);
        emptyIcon.setBackgroundResource(R.drawable.no_broadcast_icon);
    }

    @Override
    public void search(String key) {
        // Results replace searchList, and isSearch keeps getDataList returning them until
        // cancelSearch; a failing query leaves the list empty.
        searchList.clear();
        isSearch = true;

        BaseChatDB baseChatDB = new BaseChatDB();
        key = StringUtil.insertEscapeChar(key);
        baseChatDB.beginTransaction();
        try {
            searchList = baseChatDB.getAllBroadcastByTypeAndKey(type, key);
            baseChatDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            baseChatDB.endTransaction();
        }
    }

    @Override
    public void deleteBaseChatList(List<Long> idList) {
        BaseChatDB basechatDB = new BaseChatDB();
        BroadCastDB broadcastDB = new BroadCastDB();
        // Broadcast rows are deleted before their BaseChat rows in one transaction. The
        // recent-chat summary for this type is refreshed afterwards, only when the delete succeeded.
        basechatDB.beginTransaction();
        try {
            // 广播消息
            broadcastDB.deleteBroadCastByBaseChatIds(idList);
            basechatDB.deleteBaseChatByIds2(idList);
            basechatDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning skips the cache removal, list removal and recent-chat update; the finally
            // block still ends the transaction first.
            return;
        } finally {
            basechatDB.endTransaction();
        }
        // The cache entry and the list item go once the database delete has succeeded.
        for(Long item : idList){
            // The id leaves the base-chat cache, then removeItems drops it from the shared manager
            // cache and the search results.
            BaseChatCache.deleteBaseChat(item);
            removeItems(item);
        }
        //更新最近联系人的信息
        udpateRecentBaseChat((short)type, basechatDB);
    }
}
