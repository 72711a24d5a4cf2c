package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.database.BaseChatDB;

public abstract class SingleTypeConversation extends AbsConversation {
	private static final long serialVersionUID = -7785131989117283971L;

	public SingleTypeConversation(BaseChat bc) {
		super(bc);
	}

	/**
	 * Takes the conversation out of the list: out of the cache, and its stored row marked deleted
	 * (its messages stay for the chat records).
	 */
	@Override
	public void deleteConversation() {
		BaseChatCache.deleteBaseChat(bc.id);
		new BaseChatDB().deleteBaseChatById(bc.id);
	}

}
