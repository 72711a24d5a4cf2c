/*
 * Chat item for a plain text message that converts its content into a SpannableString with emoji
 * faces through FacesConverter and caches the result.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.text.SpannableString;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatTextItem extends AbsChatItem {
    private SpannableString cacheString;
    public boolean clickAble = true;

    public ChatTextItem(SingleChat chatMessage, boolean isBQDateLink) {
        super(chatMessage, isBQDateLink);
        // The message's clickAble value replaces the field's default of true.
        clickAble = chatMessage.clickAble;
        if (chatMessage.sender == GlobalData.currentAccount.person.personId)
            type = IChatItem.TYPE_TEXT_RIGHT;
        else
            type = IChatItem.TYPE_TEXT_LEFT;
    }

    /**
     * The first call builds and caches the string; later calls return the cache, so their
     * emojiSize has no effect.
     */
    public SpannableString getText(int emojiSize) {
        if (cacheString == null) {
            cacheString = FacesConverter.getInstance()
                    .getFacesSpannableString(chatMessage.getResultContent(),
                            GlobalData.globalContext, emojiSize);
        }

        return cacheString;
    }

    public String getContent() {
        return chatMessage.getResultContent();
    }

    public boolean isTipMsg() {
        return chatMessage.isTipMsg;
    }

    @Override
    public int getLayoutId() {
        if (type == IChatItem.TYPE_TEXT_LEFT)
            return R.layout.chat_item_text_left;
        else
            return R.layout.chat_item_text_right;
    }
}
