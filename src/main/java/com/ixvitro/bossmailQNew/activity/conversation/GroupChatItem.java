/*
 * Row for a group chat. It pairs the conversation with its Group, so the name comes from the group
 * and the tap targets depend on whether the group is marked deleted. A deleted group opens a chat
 * record list and has no icon action; a live group opens the chat screen, and its icon opens the
 * member list. The last-message line prefixes the sender, plus a colored at-mention notice when
 * the record asks for one.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.ParticipatePersonActivity;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class GroupChatItem extends ConversationItem {

    private Group group;

    public GroupChatItem(AbsConversation conver, Group group) {
        super(conver);
        // getName and both intents read group without a null check, which is why
        // ConversationFactory makes no item when the cache lacks the group.
        this.group = group;
    }

    @Override
    public void setHeadPicBitmap(Context context, ImageView headView) {
        headView.setPadding(0, 0, 0, 0);
        headView.setImageResource(SkinManager.getInstance().getiSkin()
                .getGroupChatBg());
    }

    @Override
    public String getName() {
        return group.name;
    }

    @Override
    public Intent getItemIntent(Context context) {
        Intent intent;
        // A deleted group passes only the basechat id and createId, not the whole record.
        if (group.isDeleted()) {
            intent = new Intent(context, ChatRecordListActivity.class);
            intent.putExtra("basechatId", conver.getId());
            intent.putExtra("createId", conver.getCreateId());
        } else {
            intent = new Intent(context, ChatActivity.class);
            intent.putExtra("basechat", conver.getBc());
        }
        return intent;
    }

    @Override
    public Intent getHeadPicIntent(Context context) {
        if (group.isDeleted()) {
            return null;
        } else {
            Intent intent = new Intent(context,
                    ParticipatePersonActivity.class);
            intent.putExtra("participate_title", context.getString(R.string.participate_group_member_list));
            intent.putExtra("participate_group_id", group.sId);
            // The member list gets type 2 and the group's sId, and FLAG_ACTIVITY_CLEAR_TOP is set
            // on the intent.
            intent.putExtra("participate_type", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
    }

    /**
     * 设置群组显示消息 最后一条消息的内容
     *
     * @param context
     */
    @Override
    public void setConverFaceRecentMessage(Context context, TextView tv) {
        String name;
        int index = 0;
        // The default prefix is the raw lastPersonInfo value plus a colon; it is kept when the
        // sender is not in PersonCache.
        name = conver.getBc().lastPersonInfo + ":";
        // Messages from the current account get no prefix; others use the cached person's name
        // when one is found.
        if (conver.getBc().lastPersonInfo == GlobalData.currentAccount.person.personId) {
            name = "";
        } else {
            Person person = PersonCache.getPersonById(conver.getBc().lastPersonInfo);
            if (person != null) {
                name = person.name + ":";
            }
        }
        String finalString = name + conver.getBc().subject;
        if (conver.getBc().isShouldShowAtMsg()) {
            String atString = context.getString(R.string.somebody_at_me);
            // index holds the notice's length so that only the notice is colored. For example, a
            // 4-character notice, sender N and subject hi give notice + "N:hi", with characters 0
            // to 4 colored.
            index = atString.length();
            finalString = atString
                    + finalString;

        }
        SpannableString ss = FacesConverter.getInstance().getFacesSpannableString(finalString, context, tv.getLineHeight());
        // Without a notice, index stays 0 and no color span is added.
        if (index > 0) {
            ss.setSpan(
                    new ForegroundColorSpan(
                            context.getResources().getColor(R.color.basechat_at_tv)),
                    0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ss);
    }
}
