/*
 * Wraps one SingleChat message as a list item. The constructor resolves the sender to a Person
 * once, and every getter then reads either that Person or the message fields directly. Subclasses
 * set type in their own constructors and supply the layout, while these shared getters serve all
 * of them.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

import java.util.Date;

public abstract class AbsChatItem implements IChatItem {
    protected SingleChat chatMessage;
    protected Person person;
    //是否是介质延伸出来的聊天
    protected boolean isBQDateLink;
    /**
     * Stays 0 unless a subclass constructor assigns one of the IChatItem type constants.
     */
    protected int type;

    /**
     * The sender is looked up in PersonCache; when absent, a placeholder Person is built from the
     * sender id, so person is non-null for every later getter.
     */
    public AbsChatItem(SingleChat chatMessage, boolean isBQDateLink) {
        this.chatMessage = chatMessage;
        this.isBQDateLink = isBQDateLink;
        person = PersonCache
                .getPersonById(chatMessage.sender);
        if (person == null) {
            person = new Person();
            person.initUnExistPerson(chatMessage.sender);
        }
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return person.name;
    }

    public Person getPerson() {
        return person;
    }

    /**
     * True when the resolved person's id equals the current account's person id, meaning the
     * message was sent by the current account.
     */
    public boolean isSend() {
        return person.personId == GlobalData.currentAccount.person.personId;
    }

    public SingleChat getChatMessage() {
        return chatMessage;
    }

    public FileTranslation getFileTrans() {
        return chatMessage.fileTrans;
    }

    public long getId() {
        return chatMessage.id;
    }

    public boolean isSendSuccess() {
        return chatMessage.state;
    }

    /**
     * logTime is taken as milliseconds since the epoch, the unit Date(long) expects; a new Date is
     * built on each call.
     */
    public Date getTime() {
        return new Date(chatMessage.logTime);
    }

    @Override
    public Bitmap getHeadPic(Context ctx) {
        return person.getHeadPic(ctx);
    }

    @Override
    public String getSenderName() {
        return person.name;
    }

    @Override
    public long getBaseChatId() {
        return chatMessage.baseChatId;
    }
}
