/*
 * Top-level entry for broadcast sub-conversations, and clearing its unread count does nothing.
 * Deleting all subs first drops the cached entry of local type 11. Then, inside one database
 * transaction, it deletes the type-3 sub rows and deletes that entry's row. Finally it rewrites
 * the row as STATE_DELETE with an empty subject and zero unread.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;

public class SingleBroadcastConversation extends SingleMultiSubConversation {
	private static final long serialVersionUID = 272156424106253295L;

	public SingleBroadcastConversation(BaseChat bc) {
		super(bc);
	}

	@Override
	public void clearUnreadCount() {

	}

	@Override
	public void deleteAllSubConversation() {
		// The cache must hold an entry of this local type; a null result throws here, before
		// anything is removed.
		BaseChat bcSub = BaseChatCache.getBasechatByLocalType((short) 11);
		// The cache entry is dropped before the transaction starts, so it stays removed even when
		// a later database step fails.
		BaseChatCache.deleteBaseChat(bcSub.id);
		BaseChatDB baseChatDB = new BaseChatDB();
		baseChatDB.beginTransaction();
		try {
			baseChatDB.deleteSubBasechatByType(3);
			baseChatDB.deleteBaseChatById(bcSub.id);
			bcSub.state = BaseChat.STATE_DELETE;
			bcSub.subject = "";
			bcSub.unReadNum = 0;
			baseChatDB.updateBaseChatById(bcSub);
			// Reached only when every step before it ran; an exception skips it and is only
			// printed, while endTransaction still runs in finally.
			baseChatDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			baseChatDB.endTransaction();
		}
	}

}
