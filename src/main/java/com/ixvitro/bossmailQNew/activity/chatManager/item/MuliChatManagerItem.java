/*
 * Multi-person chat row. The creator is resolved from PersonCache at construction, and the name is
 * the creator plus a member count taken from currentPartner. The preview uses the same
 * sender-prefix rule as group chat. Membership of the current person in currentPartner decides
 * whether a click opens the live chat or only the record list.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.StringUtil;

// 多人聊天格式化的数据
public class MuliChatManagerItem extends BaseChatManagerItem {

    private static final long serialVersionUID = -1110884092304134078L;

    /**
     * Resolved once through getPersonNotNullById, so getName can read .name without a null check.
     */
    private Person createPerson;

    // 构造函数
    public MuliChatManagerItem(BaseChat baseChat) {
        super(baseChat);
        // 设置每个item显示的人的相关属性
        createPerson = PersonCache.getPersonNotNullById(baseChat.createId);
    }

    // 名称的显示标准
    @Override
    public String getName() {
        // For example, a creator named Li with a count suffix of "(3人)" shows "Li(3人)".
        return createPerson.name + getConverPartenerStr();
    }

    @Override
    public void setConverFaceRecentMessage(Context context, TextView ownerView) {
        // 每个人不显示自己的昵称前缀
        String personName = baseChat.lastPersonInfo + ":";
        // Same prefix rule as group chat: a raw id with a colon by default, empty for the current
        // account, and the cached name when found.
        if (baseChat.lastPersonInfo == GlobalData.currentAccount.person.personId) {
            personName = "";
        } else {
            Person person = PersonCache.getPersonById(baseChat.lastPersonInfo);
            if (person != null) {
                personName = person.name + ":";
            }
        }
        ownerView.setText(FacesConverter.getInstance().getFacesSpannableString(personName + baseChat.subject, context, ownerView.getLineHeight()));
    }

    // 当前用户已不在成员中时只能查看聊天记录
    @Override
    public Intent getItemIntent(Context context) {
        Intent toContactDetailIntent;
        // Membership is tested against GlobalData.currentPersonId. The prefix check above uses
        // currentAccount.person.personId instead.
        if (!this.containsPartner(GlobalData.currentPersonId)) {
            toContactDetailIntent = new Intent(context, ChatRecordListActivity.class);
            toContactDetailIntent.putExtra("basechatId", baseChat.id);
            toContactDetailIntent.putExtra("createId", baseChat.createId);
        } else {
            toContactDetailIntent = new Intent(context, ChatActivity.class);
            toContactDetailIntent.putExtra("basechat", baseChat);
        }
        return toContactDetailIntent;
    }

    public String getConverPartenerStr() {
        // An empty currentPartner gives "(1人)" without touching the cache. A null currentPartner
        // would throw here.
        if (baseChat.currentPartner.length() < 1) {
            return "(1人)";
        }
        // When the current person is not among the partners, one is added to the count. The count
        // is the size of the list PersonCache returns for the id string. For example, "5,6"
        // resolving to two people gives "(3人)" when the current person is absent and "(2人)" when
        // present.
        if (!containsPartner(GlobalData.currentPersonId)) {
            int length = PersonCache.getPersonsByIdString(baseChat.currentPartner).size() + 1;

            return "(" + length + "人)";
        }
        int length = PersonCache.getPersonsByIdString(baseChat.currentPartner).size();

        return "(" + length + "人)";
    }

    public boolean containsPartner(long personId) {// 是否在当前成员中
        // The id is turned into a string so StringUtil.containsPerson can match it against the
        // comma-separated partner text.
        return StringUtil.containsPerson(baseChat.currentPartner, "" + personId);
    }

}
