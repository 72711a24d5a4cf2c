/*
 * One-to-one chat row. The partner is the person with id createId, cached at construction, and the
 * name uses that person's remark. The preview is the subject with faces converted and no sender
 * prefix. Clicking repeats the cache lookup and chooses between the live chat and the read-only
 * record list.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;

// 私聊格式化的数据
public class SingleChatManagerItem extends BaseChatManagerItem {

    private static final long serialVersionUID = -1110884092304134078L;

    /**
     * Never null, because getPersonNotNullById fills it. It is used only by getName.
     */
    private Person person;

    public SingleChatManagerItem(BaseChat baseChat) {
        super(baseChat);
        // 设置每个item显示的人的相关属性
        person = PersonCache.getPersonNotNullById(baseChat.createId);
    }

    // 名称的显示标准
    @Override
    public String getName() {
        return person.getShowRemark();
    }

    @Override
    public void setConverFaceRecentMessage(Context context, TextView ownerView) {
        ownerView.setText(FacesConverter.getInstance().getFacesSpannableString(baseChat.subject, context, ownerView.getLineHeight()));
    }

    // 点击跳转的页面，person.type为true时只能查看聊天记录
    @Override
    public Intent getItemIntent(Context context) {
        // This is a fresh lookup through getPersonById, and the local variable hides the field.
        // When the cache has no entry, the method returns null instead of an intent, so callers
        // must handle null.
        Person person = PersonCache.getPersonById(baseChat.createId);
        if (person == null) {
            return null;
        }
        Intent toContactDetailIntent;
        // A person whose type is true gets only the record list, with ids. Otherwise the live chat
        // opens with the whole BaseChat.
        if (person != null && person.type) {
            toContactDetailIntent = new Intent(context, ChatRecordListActivity.class);
            toContactDetailIntent.putExtra("basechatId", baseChat.id);
            toContactDetailIntent.putExtra("createId", baseChat.createId);
        } else {
            toContactDetailIntent = new Intent(context, ChatActivity.class);
            toContactDetailIntent.putExtra("basechat", baseChat);
        }
        return toContactDetailIntent;
    }

}
