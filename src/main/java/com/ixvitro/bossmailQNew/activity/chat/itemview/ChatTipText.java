/*
 * Chat item for a system tip line that shows the message's raw content with a fixed layout and
 * reports the tip type whoever the sender is.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatTipText extends AbsChatItem {

    public ChatTipText(SingleChat chatMessage, boolean isBQDateLink) {
        super(chatMessage, isBQDateLink);
    }

    public String getText() {
        return chatMessage.content;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_item_tip;
    }

    @Override
    public int getType() {
        return IChatItem.TYPE_TIP_MSG;
    }
}
