/*
 * Call-log entry. Clearing unread sets both the in-memory count and the stored count to zero.
 * Deleting all subs drops this entry from the cache. Then, in one transaction opened on
 * singleChatDb, it deletes every call chat message, every call record, and this entry's row. Last,
 * it rewrites the row as STATE_DELETE with an empty subject and zero unread.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;

public class SingleCallConversation extends SingleMultiSubConversation {
	private static final long serialVersionUID = -4742003224466506381L;

	public SingleCallConversation(BaseChat bc) {
		super(bc);
	}

	@Override
	public void clearUnreadCount() {
		// The object and the row are both set, so the cached view and the database agree.
		bc.unReadNum = 0;
		BaseChatDB baseChatDB = new BaseChatDB();
		baseChatDB.updateUnreadnum(bc.id, 0);
	}

	@Override
	public void deleteAllSubConversation() {
		BaseChatCache.deleteBaseChat(bc.id);// 同时删除缓存
		SingleChatDb singleChatDb = new SingleChatDb();
		CallRecordDB callRecordDB = new CallRecordDB();
		BaseChatDB baseChatDB = new BaseChatDB();
		singleChatDb.beginTransaction();
		try {
			singleChatDb.deleteAllVoipSinglechat();
			callRecordDB.deleteAllCallRecord();
			// The row is deleted and then updated with the deleted state, the same order the
			// broadcast and system-message kinds use.
			baseChatDB.deleteBaseChatById(bc.id);
			bc.subject = "";
			bc.unReadNum = 0;
			bc.state = BaseChat.STATE_DELETE;
			baseChatDB.updateBaseChatById(bc);
			// Marks success only after all deletes and the update ran; on an exception it is
			// skipped, the error is printed, and endTransaction still runs.
			singleChatDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			singleChatDb.endTransaction();
		}

	}

}
