/*
 * Abstract model for one row of the chat manager list. It holds a type code fixed at construction
 * and a mutable selection flag. It declares what each subtype must provide: name, date text, id,
 * preview text, click intent and last update time. Because it is Serializable, every field a
 * subclass adds must also be serializable for serialization to succeed.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.io.Serializable;

public abstract class ChatManagerItem implements Serializable,
        Comparable<ChatManagerItem> {

    private static final long serialVersionUID = -2575671254253965199L;
    private int type;
    /**
     * Always false after construction; it changes only through setChecked.
     */
    private boolean checked;// 是否被选中

    // 构造函数初始化
    public ChatManagerItem(int type) {
        this.type = type;
        this.checked = false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getType() {
        return type;// 在初始化时就已经确定
    }

    public abstract String getName();// 名称的显示标准

    public abstract String getShowDateString();// 时间的显示标准

    public abstract long getId();// 唯一标识符

    /**
     * Implementations write the preview directly into ownerView instead of returning text.
     */
    public abstract void setConverFaceRecentMessage(Context context, TextView ownerView);// 最近聊天内容的显示

    // item统一的跳转触发
    public abstract Intent getItemIntent(Context context);// 所有继承的类都要进行操作

    public abstract long getLastUpdateTime();
}
