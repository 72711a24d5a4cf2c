/*
 * Offers a saveMessage entry point for a locally created SingleChat, which looks up the chat's
 * BaseChat in BaseChatCache by its baseChatId.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class LocalChatMessageManager {
	
	public LocalChatMessageManager() {
		
	}
	
	public void saveMessage(SingleChat singleChat, int msgType) {
		BaseChatCache.getBaseChatById(singleChat.baseChatId);
		
	}

}
