/*
 * Backs the details screen for a one-to-one chat, whose partner is looked up in PersonCache by the
 * chat's createId. The partner's friend and domain flags decide the divider and the add row. The
 * name row opens the partner's profile, the two switches mirror the partner's flags, and the
 * bottom button is hidden. As a person-change listener, it posts 300 to the handler when its
 * partner changes or on a bulk update.
 */
package com.ixvitro.bossmailQNew.activity.chatmessage;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class SingleChatMessageModel extends ChatMessageModel implements
        IPersonChange {

    public SingleChatMessageModel(ChatMessageActivity activity,
            BaseChat basechat, Handler handler) {

        super(activity, basechat, handler);

        // The lookup happens only here. If the partner is absent, person stays null and every
        // person-based check below falls back to hidden or false.
        person = PersonCache.getPersonById(basechat.createId);

        // person is not in the cache
        if (person == null) {

            // Posted from the constructor, before any view setter runs or any listener is
            // registered.
            handler.sendEmptyMessage(10);
        }

    }

    @Override
    public void registINotice() {

        PersonCache.registerIPersonChange(this);
    }

    @Override
    public void removeINotice() {

        PersonCache.removeIPersonChange(this);

    }

    @Override
    public void setNameView(LinearLayout layout, TextView title,
            TextView content, ImageView rightAction, View line) {

        layout.setVisibility(View.VISIBLE);

        rightAction.setVisibility(View.VISIBLE);

        // The name row is always clickable, even with no cached partner, because handlerClickName
        // needs only basechat.createId.
        layout.setEnabled(true);

        title.setText(R.string.chat_msg_single_detail);

        // The content text is cleared, so only the title labels this row.
        content.setText("");

        // The divider shows only for a cached partner with isFriendShow or isIntDomainPerson;
        // setManagerListView uses the same test for the add row.
        if (person != null
                && (person.isFriendShow() || person.isIntDomainPerson())) {

            line.setVisibility(View.VISIBLE);

        } else {

            line.setVisibility(View.GONE);
        }

    }

    @Override
    public void setMemberListView(LinearLayout layout, TextView contentTitle,
            TextView act_msg_members_content, View childListLayout) {

        layout.setVisibility(View.GONE);

        childListLayout.setVisibility(View.GONE);

    }

    @Override
    public void setManagerListView(LinearLayout managerListLayout,
            TextView managerListTitle) {

        if (person != null
                && (person.isFriendShow() || person.isIntDomainPerson())) {

            managerListLayout.setVisibility(View.VISIBLE);

            managerListTitle.setText(R.string.chat_msg_single_add);

        } else {

            managerListLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void setNoHintView(LinearLayout layout, TextView title,
            SlipButton no_hint_switch, LinearLayout noHintLayout,
            LinearLayout feedForbidLayout, SlipButton new_feed_rcv_switch) {

        layout.setVisibility(View.VISIBLE);

        noHintLayout.setVisibility(View.VISIBLE);

        feedForbidLayout.setVisibility(View.VISIBLE);

        title.setText(R.string.chat_msg_single_nohint);

        // Both switches show the negation of the partner's flags; with no cached partner, both end
        // up unchecked.
        no_hint_switch.setChecked(getIsForbidden());

        new_feed_rcv_switch.setChecked(getIsFeedForbidden());

    }

    @Override
    public void setSaveToCustom(LinearLayout layout, View line) {

        layout.setVisibility(View.GONE);

        line.setVisibility(View.GONE);

    }

    @Override
    public void setBottonBtn(Button btn) {

        // One-to-one chats have no bottom button.
        btn.setVisibility(View.GONE);

    }

    @Override
    public boolean getIsGroupHost() {

        return false;
    }

    @Override
    public boolean getIsGroupAdmin() {

        return false;
    }

    @Override
    public boolean getIsForbidden() {

        if (person != null) {

            // Returns true when the partner is not flagged isforbidden, and false when no partner
            // is cached.
            return (!person.isforbidden);

        }

        return false;
    }

    @Override
    public boolean getIsFeedForbidden() {

        if (person != null) {

            return !person.isfeedforbidden;
        }

        return false;
    }

    @Override
    public void handlerClickDel() {

        // A one-to-one chat has nothing to leave on the server: its conversation is removed from
        // the list (cache and database, as the conversation list deletes it) and the screen
        // closes with CHAT_HAD_NOT_EXIST.
        if (basechat.id > 0) {

            // Runs only for a positive id. For an id of 0 or below, only the handler message below
            // is sent.
            BaseChatCache.deleteBaseChat(basechat.id);

            new BaseChatDB().deleteBaseChatById(basechat.id);
        }

        handler.sendEmptyMessage(ChatMessageActivity.CHAT_HAD_NOT_EXIST);
    }

    @Override
    public void handlerClickName() {

        // Opens the partner's profile by createId, passing 0 as the last argument unchanged.
        ZzyUtil.toPersonInfo(activity, basechat.createId, 0);

    }

    @Override
    public void update(Person person, boolean isChangeAvatar) {

        // Only changes to this chat's partner are forwarded. With createId 7, an update for person
        // 7 posts 300 and one for person 8 is ignored; isChangeAvatar does not affect the outcome.
        if (this.basechat != null && person != null
                && person.personId == this.basechat.createId) {

            handler.sendEmptyMessage(300);
        }

    }

    @Override
    public void update(Person person, ContactInfo message) {

        if (this.basechat != null && person != null
                && person.personId == this.basechat.createId) {

            handler.sendEmptyMessage(300);
        }

    }

    @Override
    public void allUpdate() {

        // A bulk update names no single person, so 300 is always posted.
        handler.sendEmptyMessage(300);

    }

    /**
     * The partner from PersonCache, set only in the constructor. It is null when the partner was
     * not cached.
     */
    private Person person;

}
