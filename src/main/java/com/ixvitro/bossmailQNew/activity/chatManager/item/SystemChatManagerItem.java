/*
 * System message row. Its name is the BaseChat subject. Its preview is the content of the
 * SystemChat record loaded from SysChatDB by the BaseChat id. Clicking opens the system message
 * detail screen with the BaseChat.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.SysMsgDetialActivity;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.SysChatDB;

// 系统消息格式化数据
public class SystemChatManagerItem extends BaseChatManagerItem {

    private static final long serialVersionUID = -7900958685831913060L;

    /**
     * Loaded by one database query in the constructor for each row created. If the query yields
     * null, setConverFaceRecentMessage throws NullPointerException.
     */
    private SystemChat systemchat;

    public SystemChatManagerItem(BaseChat baseChat) {
        super(baseChat);
        // 查询对应的sysChatDB
        systemchat = new SysChatDB().getSysChatByBaseChatId(baseChat.id);
    }

    @Override
    public String getName() {
        return baseChat.subject;
    }

    @Override
    public void setConverFaceRecentMessage(Context context, TextView ownerView) {
        // The content is shown as plain text with no face conversion.
        ownerView.setText(new SpannableString(systemchat.content));
    }

    @Override
    public Intent getItemIntent(Context context) {
        Intent toContactDetailIntent = new Intent(context, SysMsgDetialActivity.class);
        toContactDetailIntent.putExtra("basechat", baseChat);
        // The same "from_activity" marker is used as for broadcast rows.
        toContactDetailIntent.putExtra("from_activity", "basechat");
        return toContactDetailIntent;
    }
}
