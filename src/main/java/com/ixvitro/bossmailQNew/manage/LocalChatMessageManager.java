/*
 * Resolves a single chat message's base chat from the shared chat cache by its baseChatId.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

/**
 * 本地聊天信息管理类
 */
public class LocalChatMessageManager {
    public void saveMessage(SingleChat sc, int bcType)
    {
    	BaseChatCache.getBaseChatById(sc.baseChatId);
    }
}
