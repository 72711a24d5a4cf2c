/*
 * Backs the details screen for a multi-person chat. It hides the name, no-hint and feed rows, and
 * shows the member count, the add-member row, the save row and an exit button. The member count is
 * the size of the list that PersonCache resolves from the chat's currentPartner string. Exiting
 * either posts a local close for an unsaved chat, or sends a quit request whose reply goes to a
 * QuitChatCallback. All role getters return false, and no cache listener is registered.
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
import com.ixvitro.bossmailQNew.activity.chat.QuitChatCallback;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.data.BaseMultiChatData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.manage.chat.MultiChatQuitManager;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.List;

public class MuliChatMessageModel extends ChatMessageModel {

    public MuliChatMessageModel(ChatMessageActivity activity, BaseChat basechat,
            Handler handler) {

        super(activity, basechat, handler);

    }

    /**
     * Nothing is registered here, so removeINotice has nothing to undo.
     */
    @Override
    public void registINotice() {
    }

    @Override
    public void removeINotice() {
    }

    @Override
    public void setNameView(LinearLayout layout, TextView title,
            TextView content, ImageView rightAction, View line) {

        layout.setVisibility(View.GONE);

        line.setVisibility(View.GONE);

    }

    @Override
    public void setMemberListView(LinearLayout layout, TextView contentTitle,
            TextView act_msg_members_content, View childListLayout) {

        contentTitle.setText(R.string.chat_msg_muli_members);

        // The person list is resolved before the empty check below and is used only when
        // currentPartner is non-empty. currentPartner must be non-null, since length() is called
        // on it.
        List personList = PersonCache.getPersonsByIdString(basechat.currentPartner);

        // An empty currentPartner shows a count of 1, that is "1" plus the suffix, instead of a
        // list size.
        if (basechat.currentPartner.length() < 1) {

            act_msg_members_content.setText("1"
                    + activity.getResources().getString(
                            R.string.broadcast_send_error2).toString());

        } else {

            // Both branches set the same text, the resolved person count, whether or not the
            // current account's id is in currentPartner.
            if (!StringUtil.containsPerson(basechat.currentPartner, ""
                    + GlobalData.currentAccount.person.personId)) {

                act_msg_members_content.setText(personList.size()
                        + activity.getResources().getString(
                                R.string.broadcast_send_error2).toString());

            } else {

                act_msg_members_content.setText(personList.size()
                        + activity.getResources().getString(
                                R.string.broadcast_send_error2).toString());
            }
        }

        layout.setVisibility(View.VISIBLE);

        // The member list is always visible here, whereas for groups only admins see it.
        childListLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void setManagerListView(LinearLayout managerListLayout,
            TextView managerListTitle) {

        managerListLayout.setVisibility(View.VISIBLE);

        managerListTitle.setText(R.string.chat_msg_muli_add_members);

    }

    @Override
    public void setNoHintView(LinearLayout layout, TextView title,
            SlipButton no_hint_switch, LinearLayout noHintLayout,
            LinearLayout feedForbidLayout, SlipButton new_feed_rcv_switch) {

        layout.setVisibility(View.GONE);

        noHintLayout.setVisibility(View.GONE);

        feedForbidLayout.setVisibility(View.GONE);

    }

    @Override
    public void setSaveToCustom(LinearLayout layout, View line) {

        layout.setVisibility(View.VISIBLE);

        line.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBottonBtn(Button btn) {

        btn.setVisibility(View.VISIBLE);

        btn.setText(R.string.chat_exit_basechat);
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

        return false;
    }

    @Override
    public boolean getIsFeedForbidden() {

        return false;
    }

    @Override
    public void handlerClickDel() {

        // The network check comes first, so even closing an unsaved chat locally requires
        // ToastForNetState to return true.
        if (!ZzyUtil.ToastForNetState(activity, true))
            return;

        // chat not saved on the server yet: just close it locally
        if (basechat.id <= 0) {

            // An id of 0 or below skips the server: only code 11 is posted, and no progress dialog
            // is shown.
            handler.sendEmptyMessage(11);

            return;
        }

        activity.showDialog();

        // The quit request carries createId, chatId and currentPartner. Its reply goes to a
        // QuitChatCallback built with the local basechat.id.
        BaseMultiChatData multiData = new BaseMultiChatData(basechat.createId,
                basechat.chatId, basechat.currentPartner);

        multiData.setiCallback(new QuitChatCallback(basechat.id));

        MultiChatQuitManager multiChatManager = new MultiChatQuitManager();

        try {
            multiChatManager.sendRequest(multiData);
        } catch (IOException e) {

            e.printStackTrace();
            // A send that throws is reported as 411, after the progress dialog has already been
            // shown.
            handler.sendEmptyMessage(411);
        }

    }

    @Override
    public void handlerClickName() {

        // Nothing to rename: setNameView hides the name row of a multi chat, and a multi chat has
        // no name on the server (its title is built from the member count).
    }

}
