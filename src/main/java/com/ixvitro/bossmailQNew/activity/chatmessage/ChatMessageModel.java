/*
 * Defines what a chat details screen asks of a model for one chat: fill its rows and answer its
 * name, delete and bottom-button clicks. There is one subclass per kind of chat. The constructor
 * stores the screen, the chat and a handler that all subclasses share. Subclasses report outcomes,
 * including replies from network callbacks, by posting integer what codes to that handler rather
 * than changing the screen's views from those callbacks.
 */
package com.ixvitro.bossmailQNew.activity.chatmessage;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public abstract class ChatMessageModel {

    protected ChatMessageActivity activity;

    protected BaseChat basechat;

    /**
     * Subclasses and their network callbacks post plain integer what codes here.
     */
    protected Handler handler;

    public ChatMessageModel(ChatMessageActivity activity, BaseChat basechat,
            Handler handler) {

        this.activity = activity;

        this.basechat = basechat;

        this.handler = handler;
    }

    public abstract void registINotice();

    public abstract void removeINotice();

    public abstract void setNameView(LinearLayout layout, TextView title,
            TextView content, ImageView rightAction, View line);

    public abstract void setMemberListView(LinearLayout layout,
            TextView contentTitle, TextView act_msg_members_content,
            View childListLayout);

    public abstract void setManagerListView(LinearLayout managerListLayout,
            TextView managerListTitle);

    public abstract void setNoHintView(LinearLayout layout, TextView title,
            SlipButton no_hint_switch, LinearLayout noHintLayout,
            LinearLayout feedForbidLayout, SlipButton new_feed_rcv_switch);

    public abstract void setSaveToCustom(LinearLayout layout, View line);

    /**
     * Subclass view setters call these getters themselves, so their answers decide which rows,
     * texts and switch states appear.
     */
    public abstract boolean getIsGroupHost();

    public abstract boolean getIsGroupAdmin();

    public abstract boolean getIsForbidden();

    public abstract boolean getIsFeedForbidden();

    public abstract void setBottonBtn(Button btn);

    public abstract void handlerClickDel();

    public abstract void handlerClickName();

    /**
     * Confirmation dialog for deleting or leaving. It stays null until a subclass first builds it.
     */
    protected ZzyDialog delDialog;
}
