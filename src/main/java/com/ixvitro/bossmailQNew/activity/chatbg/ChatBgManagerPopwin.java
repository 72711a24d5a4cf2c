/*
 * Bottom menu shown after a background is tapped in ChatBgManagerActivity. It applies that
 * background to the current chat or to all chats, then closes the activity.
 */
package com.ixvitro.bossmailQNew.activity.chatbg;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatBgManagerActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;

/**
 * 聊天背景管理 点击聊天背景的弹窗
 */
public class ChatBgManagerPopwin extends BottomPopwin {
    private ChatBgManagerActivity activity;
    /**
     * Index of the tapped background, set with setPos before the menu is used. It stays 0 if
     * setPos is never called.
     */
    private int position;

    public ChatBgManagerPopwin(ChatBgManagerActivity activity) {
        super(new int[]{R.string.chat_bg_range_current, R.string.chat_bg_range_all, R.string.cancel}, activity);
        this.activity = activity;
    }

    public void setPos(int pos) {
        this.position = pos;
    }

    @Override
    protected void handleClickListener(int viewId) {
        switch (viewId) {
            case 0:
                activity.setChatBgById(position);
                activity.finish();
                break;
            case 1:
                // The index is sent as its decimal string, so 4 becomes "4", the same form
                // ChatBgListAdapter compares against.
                activity.setAllChatBg(position + "", false);
                activity.finish();
                break;
        }
    }
}
