/*
 * Group chat row. The group is looked up in GroupCache by createId once, in the constructor. The
 * name falls back to the raw id when the group is not found. The preview prefixes the sender's
 * name unless the sender is the current user. Clicking opens the live chat only while the group
 * exists and is not deleted; otherwise it opens the read-only record list.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;

// 群聊格式化数据
public class GroupChatManagerItem extends BaseChatManagerItem {
    private static final long serialVersionUID = -1110884092304134078L;

    /**
     * Null when the cache has no group for createId. It is not refreshed after construction.
     */
    private Group group;

    public GroupChatManagerItem(BaseChat baseChat) {
        super(baseChat);
        // 群聊
        group = GroupCache.getInstance().findGroupById(baseChat.createId);
    }

    // 名称的显示标准：找不到群时显示群id
    @Override
    public String getName() {
        if (group != null) {
            return group.name;
        } else {
            // For example, createId 42 with no cached group shows "42".
            return "" + baseChat.createId;
        }
    }

    @Override
    public void setConverFaceRecentMessage(Context context, TextView ownerView) {
        // 每个人不显示自己的昵称前缀
        String personName = baseChat.lastPersonInfo + ":";
        // The prefix starts as the raw sender id plus a colon, for example "17:". It is cleared
        // for the current user, and replaced with the cached name when PersonCache finds the
        // person. GlobalData.currentAccount.person must be non-null here.
        if (baseChat.lastPersonInfo == GlobalData.currentAccount.person.personId) {
            personName = "";
        } else {
            Person person = PersonCache.getPersonById(baseChat.lastPersonInfo);
            if (person != null) {
                personName = person.name + ":";
            }
        }
        // The prefix and subject are converted together, so face codes in either become images
        // sized to the view's line height.
        ownerView.setText(FacesConverter.getInstance().getFacesSpannableString(personName + baseChat.subject, context, ownerView.getLineHeight()));
    }

    // 群已删除或不存在时只能查看聊天记录
    @Override
    public Intent getItemIntent(Context context) {
        Intent toContactDetailIntent;
        // The chat screen receives the whole BaseChat. The record list receives only the chat id
        // and createId.
        if (group != null && !group.isDeleted()) {
            toContactDetailIntent = new Intent(context, ChatActivity.class);
            toContactDetailIntent.putExtra("basechat", baseChat);
        } else {
            toContactDetailIntent = new Intent(context, ChatRecordListActivity.class);
            toContactDetailIntent.putExtra("basechatId", baseChat.id);
            toContactDetailIntent.putExtra("createId", baseChat.createId);
        }
        return toContactDetailIntent;
    }

}
