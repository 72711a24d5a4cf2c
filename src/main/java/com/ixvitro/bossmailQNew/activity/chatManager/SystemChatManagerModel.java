/*
 * Specializes ChatManagerModel for system chats: it sets the screen's title, empty text and empty
 * icon, searches system chats of this model's type through BaseChatDB, and deletes them. Deletion
 * removes each id from BaseChatCache and the in-memory list first, then deletes the rows through
 * SysChatDB and BaseChatDB inside one transaction, and finally calls udpateRecentBaseChat.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.SysChatDB;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.List;

public class SystemChatManagerModel extends ChatManagerModel{
	public SystemChatManagerModel(Handler handler, int type) {
		super(handler, type);
	}

	@Override
	public void setTitleAndEmpty(TextView title, ImageView iv,TextView empty) {
		title.setText(R.string.systemMsg);
		empty.setText(R.string.no_system_chat);
		iv.setBackgroundResource(R.drawable.no_system_icon);
	}
	
	@Override
	public void search(final String searchKey){
		searchList.clear();
		isSearch = true;
		BaseChatDB baseChatDb = new BaseChatDB();
		String searchKey2 = StringUtil.insertEscapeChar(searchKey);
		
		baseChatDb.beginTransaction();
		try {
			searchList = baseChatDb.getAllSysChatByTypeAndKey(type, searchKey2);
			baseChatDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			baseChatDb.endTransaction();
		}
	} 

	@Override
	public void deleteBaseChatList(List<Long> baseChatIdList) {
		for (Long baseChatId : baseChatIdList) {
			BaseChatCache.deleteBaseChat(baseChatId);
			removeItems(baseChatId);
		}
		BaseChatDB baseChatDb = new BaseChatDB();
		SysChatDB sysChatDB = new SysChatDB();
		// Both deletes run between beginTransaction and endTransaction on baseChatDb;
		// setTransactionSuccessful is reached only if neither throws.
		baseChatDb.beginTransaction();
		try {
			sysChatDB.deleteSysChatByBaseChatIds(baseChatIdList);
			baseChatDb.deleteBaseChatByIds2(baseChatIdList);
			baseChatDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			baseChatDb.endTransaction();
		}
		// Runs after the transaction has ended, whether or not the deletes succeeded, and by then
		// the cache and list no longer hold the ids.
		udpateRecentBaseChat((short)type, baseChatDb);
	}
}
