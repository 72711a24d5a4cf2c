/*
 * Broadcast row. Its name is the creator looked up in PersonCache plus a head count. Its preview
 * is the plain subject with no face conversion. Clicking it opens the broadcast detail screen with
 * a BroadcastConversation built from the same BaseChat.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.BroadCastMesDetailActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.model.conversation.BroadcastConversation;
import com.ixvitro.bossmailQNew.util.StringUtil;

// 广播消息对应的列表项
public class BroadChatManagerItem extends BaseChatManagerItem {

    private static final long serialVersionUID = -4688577636511054566L;

    /**
     * Resolved once in the constructor through getPersonNotNullById. Later changes to the cache do
     * not update this field.
     */
    private Person person;

    public BroadChatManagerItem(BaseChat baseChat) {
        super(baseChat);
        // 设置每个item显示的人的相关属性
        person = PersonCache.getPersonNotNullById(baseChat.createId);
    }

    // 名称的显示标准：创建者名称加人数
    @Override
    public String getName() {
        // The count is what StringUtil.getSplitStrArrayLen returns for the comma-split partner
        // string, plus one. For example, if the helper counts both entries of "7,9", the label
        // reads name(3人). partner must be non-null because split is called on it.
        int memberCount = StringUtil.getSplitStrArrayLen(baseChat.partner.split(",")) + 1;
        return person.name + "(" + memberCount + "人)";
    }

    @Override
    public void setConverFaceRecentMessage(Context context, TextView ownerView) {
        ownerView.setText(new SpannableString(baseChat.subject));
    }

    // 点击item跳转的页面
    @Override
    public Intent getItemIntent(Context context) {
        Intent toContactDetailIntent = new Intent(context, BroadCastMesDetailActivity.class);
        // The marker "basechat" is passed under "from_activity" next to the conversation.
        toContactDetailIntent.putExtra("conversation", new BroadcastConversation(baseChat));
        toContactDetailIntent.putExtra("from_activity", "basechat");
        return toContactDetailIntent;
    }
}
