/*
 * Bottom menu that offers the chat-background scope choices and passes the choice back to the
 * ChatBgChooseActivity that created it.
 */
package com.ixvitro.bossmailQNew.activity.chatbg;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatBgChooseActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;

/**
 * 聊天背景设置范围选择弹窗
 */
public class ChatBgChoosePopwin extends BottomPopwin {
    private ChatBgChooseActivity activity;

    public ChatBgChoosePopwin(ChatBgChooseActivity activity) {
        super(new int[]{R.string.chat_bg_range_current, R.string.chat_bg_range_all, R.string.cancel}, activity);
        this.activity = activity;
    }

    /**
     * viewId 0 applies the background to the current chat only. 1 applies it to all chats, passing
     * false through. Any other value falls through with no action.
     */
    @Override
    protected void handleClickListener(int viewId) {
        switch (viewId) {
            case 0:
                activity.setBgRangeCurrent();
                break;
            case 1:
                activity.setBgRangeAll(false);
                break;
        }
    }
}
