/*
 * Shared base for rows backed by a BaseChat. Its type code, id, last update time and date text all
 * come from that record. Subclasses supply the name, the preview text and the click intent.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.Date;

// 聊天对应的列表项基类
public abstract class BaseChatManagerItem extends ChatManagerItem {

    private static final long serialVersionUID = 8389478696501811807L;
    protected BaseChat baseChat;

    public BaseChatManagerItem(BaseChat baseChat) {
        // baseChat must be non-null, because its type is read before the field is set.
        super(baseChat.type);
        this.baseChat = baseChat;
    }

    @Override
    public String getShowDateString() {
        // Uses the same rule as announcements: the DateToString text, unless it equals
        // DateUtil.getNow(), in which case DateToString2 is used.
        if (DateUtil.DateToString(new Date(baseChat.lastUpdateTime)).compareTo(DateUtil.getNow()) != 0) {
            return DateUtil.DateToString(new Date(baseChat.lastUpdateTime));
        } else {
            return DateUtil.DateToString2(new Date(baseChat.lastUpdateTime));
        }
    }

    @Override
    public long getId() {
        return baseChat.id;
    }

    // 获取其中的baseChat
    public BaseChat getBaseChat() {
        return baseChat;
    }

    @Override
    public long getLastUpdateTime() {
        return baseChat.lastUpdateTime;
    }

    // 按最后更新时间倒序排列
    @Override
    public int compareTo(ChatManagerItem another) {
        // Sorts newest first by lastUpdateTime. The cast allows comparison only between BaseChat
        // rows, so putting announcement rows in the same sort throws ClassCastException.
        return Long.compare(((BaseChatManagerItem) another).baseChat.lastUpdateTime, baseChat.lastUpdateTime);
    }

}
