/*
 * Top-level entry for system-message sub-conversations, and clearing its unread count does
 * nothing. Deleting all subs first drops the cached entry of local type 12. Then, in one database
 * transaction, it deletes the type-4 sub rows and that entry's row. Finally it rewrites the row as
 * STATE_DELETE with an empty subject and zero unread.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;

public class SingleSystemmsgConversation extends SingleMultiSubConversation {
	private static final long serialVersionUID = -3132863081989102202L;

	public SingleSystemmsgConversation(BaseChat bc) {
		super(bc);
	}

	@Override
	public void clearUnreadCount() {

	}

	@Override
	public void deleteAllSubConversation() {
		// The cache must hold an entry of this local type; a null result throws here, before
		// anything is removed.
		BaseChat bcSub = BaseChatCache.getBasechatByLocalType((short) 12);
		BaseChatCache.deleteBaseChat(bcSub.id);// 同时删除缓存
		BaseChatDB baseChatDB = new BaseChatDB();
		baseChatDB.beginTransaction();
		try {
			baseChatDB.deleteSubBasechatByType(4);
			baseChatDB.deleteBaseChatById(bcSub.id);
			bcSub.state = BaseChat.STATE_DELETE;
			bcSub.subject = "";
			bcSub.unReadNum = 0;
			baseChatDB.updateBaseChatById(bcSub);
			// Reached only when every step before it ran; an exception skips it and is only
			// printed, while endTransaction still runs.
			baseChatDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			baseChatDB.endTransaction();
		}
	}

}
