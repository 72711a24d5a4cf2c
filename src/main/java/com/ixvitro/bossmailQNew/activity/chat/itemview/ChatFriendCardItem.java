/*
 * Chat item for a shared contact card. The sender decides the left or right layout, but the head
 * picture, name and account shown come from the card's friendCardData rather than from the sender.
 * A card person missing from the cache falls back to an EmptyPerson built from the card's personId
 * and 0.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.EmptyPerson;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class ChatFriendCardItem extends AbsChatItem {
    public ChatFriendCardItem(SingleChat chatMessage, boolean isBQDateLink) {
        super(chatMessage, isBQDateLink);

        if (chatMessage.sender == GlobalData.currentAccount.person.personId) {
            // 自己发出去的
            type = IChatItem.TYPE_FRIENDCARD_RIGHT;
        } else {
            // 接收到的好友发送的
            type = IChatItem.TYPE_FRIENDCARD_LEFT;
        }
    }

    /**
     * Looks the card's person up on each call instead of using the sender Person held by the base
     * class.
     */
    public Bitmap getHeadPic(Context ctx) {
        Person fp = PersonCache
                .getPersonById(chatMessage.friendCardData.personId);

        if (fp == null)
            fp = new EmptyPerson(chatMessage.friendCardData.personId, 0l);

        return fp.getHeadPic(ctx);
    }

    public String getName() {
        return chatMessage.friendCardData.name;
    }

    public String getAccount() {
        Person fp = PersonCache
                .getPersonById(chatMessage.friendCardData.personId);

        if (fp == null)
            fp = new EmptyPerson(chatMessage.friendCardData.personId, 0L);

        // The account of the cached person, or of the EmptyPerson placeholder when the cache has
        // no entry.
        return fp.account;
    }

    public void viewFriendCard(Context ctx) {
        // Passes the card's personId and 0 to ZzyUtil.toPersonInfo with the given context.
        ZzyUtil.toPersonInfo(ctx, chatMessage.friendCardData.personId, 0);
    }

    @Override
    public int getLayoutId() {
        if (type == IChatItem.TYPE_FRIENDCARD_LEFT)
            return R.layout.chat_item_friendcard_left;
        else
            return R.layout.chat_item_friendcard_right;
    }
}
