/*
 * Turns a BaseChat type code into the matching row class: 1 single, 2 multi, 3 broadcast, 4
 * system, 5 group. Announcements go through their own method.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;

// 根据聊天类型创建对应的item
public class ChatManagerItemFactory {

    public static ChatManagerItem createBaseChatManagerItem(BaseChat baseChat) {
        // A null chat gives a null row instead of an exception.
        if (baseChat == null) {
            return null;
        }
        ChatManagerItem baseChatManagerItem = null;
        // Any type code other than 1 to 5 matches no case, so null is returned. Callers must
        // handle a null row for unknown types.
        switch (baseChat.type) {
            case 4:
                baseChatManagerItem = new SystemChatManagerItem(baseChat);
                break;
            case 1:
                baseChatManagerItem = new SingleChatManagerItem(baseChat);
                break;
            case 5:
                baseChatManagerItem = new GroupChatManagerItem(baseChat);
                break;
            case 3:
                baseChatManagerItem = new BroadChatManagerItem(baseChat);
                break;
            case 2:
                baseChatManagerItem = new MuliChatManagerItem(baseChat);
                break;
        }
        return baseChatManagerItem;
    }

    public static ChatManagerItem createAfficheChatManagerItem(Affiche affiche) {
        // There is no null check here. A null affiche yields a row whose accessors throw
        // NullPointerException on first use.
        return new AfficheChatManagerItem(affiche);
    }
}
