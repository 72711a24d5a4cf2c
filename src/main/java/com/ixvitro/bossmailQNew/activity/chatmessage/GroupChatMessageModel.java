/*
 * Backs the details screen for a group chat. It looks the group up in GroupCache by the chat's
 * createId, then shows or hides rows depending on whether the current account hosts or administers
 * that group. It also runs the dismiss, exit and rename requests. GroupCache calls it as a notice
 * listener, and it forwards deletions and updates of its own group to the handler. Server replies
 * arrive in three inner callbacks that turn each result into a handler code.
 */
package com.ixvitro.bossmailQNew.activity.chatmessage;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IGroupNotice;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.manage.group.GroupManager;
import com.ixvitro.bossmailQNew.manage.group.ModifyGroupManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupChatMessageModel extends ChatMessageModel implements
        IGroupNotice {

    public GroupChatMessageModel(ChatMessageActivity activity,
            BaseChat basechat, Handler handler) {

        super(activity, basechat, handler);

        // The lookup happens only here. If the group is missing now, group stays null for the life
        // of this object, and every role getter then returns false.
        group = GroupCache.getInstance().findGroupById(basechat.createId);

        // group is not in the cache
        if (group == null) {

            // This is posted from inside the constructor, so it reaches the handler before the
            // caller can register listeners or fill any view.
            handler.sendEmptyMessage(10);

        }

    }

    @Override
    public void registINotice() {

        // Pair this with removeINotice. Between the two calls, the cache may call deleteGroup and
        // updateGroup on this object.
        GroupCache.getInstance().registerINotice(this);
    }

    @Override
    public void removeINotice() {

        GroupCache.getInstance().removeINotice(this);

    }

    @Override
    public void setNameView(LinearLayout layout, TextView title,
            TextView content, ImageView rightAction, View line) {

        layout.setVisibility(View.VISIBLE);

        line.setVisibility(View.VISIBLE);

        title.setText(R.string.chat_msg_group_name);

        if (group != null)
            content.setText(group.name);

        // Only admins can rename. For everyone else the row is disabled and its arrow is
        // INVISIBLE, which keeps its space in the layout; handlerClickName repeats the same admin
        // test.
        if (getIsGroupAdmin()) {

            layout.setEnabled(true);

            rightAction.setVisibility(View.VISIBLE);

        } else {

            layout.setEnabled(false);

            rightAction.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setMemberListView(LinearLayout layout, TextView contentTitle,
            TextView act_msg_members_content, View childListLayout) {

        contentTitle.setText(R.string.chat_msg_group_members);

        // The text is the member count followed by a suffix string, so a group of 8 shows "8" plus
        // that suffix. With no cached group, the view keeps whatever text it already had.
        if (group != null)
        act_msg_members_content.setText(group.getSize()
                + activity.getResources().getString(
                        R.string.broadcast_send_error2).toString());

        layout.setVisibility(View.VISIBLE);

        if (getIsGroupAdmin()) {

            childListLayout.setVisibility(View.VISIBLE);

        } else {

            childListLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void setManagerListView(LinearLayout managerListLayout,
            TextView managerListTitle) {

        // Admins get the add-member row; for everyone else it is GONE and takes no space.
        if (getIsGroupAdmin()) {

            managerListLayout.setVisibility(View.VISIBLE);

            managerListTitle.setText(R.string.member_add);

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

        // The feed row is always GONE for groups, and new_feed_rcv_switch is left untouched.
        feedForbidLayout.setVisibility(View.GONE);

        title.setText(R.string.chat_msg_group_no_hint);

        // The switch is checked when the group's isforbidden flag is false; see getIsForbidden.
        no_hint_switch.setChecked(getIsForbidden());
    }

    @Override
    public void setSaveToCustom(LinearLayout layout, View line) {

        layout.setVisibility(View.GONE);

        line.setVisibility(View.GONE);

    }

    @Override
    public void setBottonBtn(Button btn) {

        btn.setVisibility(View.VISIBLE);

        // The host sees the dismiss text and everyone else sees exit. handlerClickDel picks its
        // request by the same getIsGroupHost test.
        if (getIsGroupHost()) {

            btn.setText(R.string.group_dismiss);

        } else {

            btn.setText(R.string.group_exit);
        }
    }

    @Override
    public boolean getIsGroupHost() {

        if (group != null) {

            // This dereferences group.host.getPerson() and GlobalData.currentAccount.person, so
            // both must be non-null whenever a group is cached.
            return (group.host.getPerson().personId == GlobalData.currentAccount.person.personId);

        }

        return false;
    }

    @Override
    public boolean getIsGroupAdmin() {

        if (group != null) {

            // Auth values 1 and 2 count as admin; any other value, such as 0, does not.
            return (group.getAuth() == 1 || group.getAuth() == 2);

        }

        return false;
    }

    @Override
    public boolean getIsForbidden() {

        if (group != null) {

            // Returns the negation of group.isforbidden, and returns false when no group is
            // cached.
            return !group.isforbidden;

        }

        return false;
    }

    @Override
    public boolean getIsFeedForbidden() {
        return false;
    }

    @Override
    public void handlerClickDel() {

        // The dialog and its cancel listener are built once and then reused. The content text and
        // the confirm listener are reset on every click, so they follow the current host status.
        if (null == delDialog) {

            delDialog = new ZzyDialog(activity);

            delDialog.setCancelBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delDialog.dismiss();
                }
            });
        }

        if (getIsGroupHost()) {

            delDialog.setContentText(R.string.sure_to_dismiss_group_two);

        } else {

            delDialog.setContentText(R.string.sure_to_exit_group_two);

        }

        delDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);

        delDialog.setConfirmBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                delDialog.dismiss();

                // The dialog is already dismissed here. If ToastForNetState returns false, nothing
                // is sent and no progress dialog appears.
                if (!ZzyUtil.ToastForNetState(activity, true)) {
                    return;
                }

                // The progress dialog is shown before either request. If sending throws, each
                // catch below still posts 212, either directly or through doSendFailure.
                activity.showDialog();

                // the host dismisses the group, other members leave it
                if (getIsGroupHost()) {

                    GroupManager groupManager = new GroupManager();

                    DeleteGroupCallback callback = new DeleteGroupCallback();

                    try {
                        groupManager.sendDeleteGroup(basechat.createId,
                                callback);

                    } catch (IOException ex) {

                        ex.printStackTrace();

                        // A send that throws is reported the same way as a delivery failure, so
                        // the handler receives 212.
                        callback.doSendFailure();
                    }

                } else {

                    GroupManager groupManager = new GroupManager();

                    try {

                        // The exit request carries a one-element list holding the current
                        // account's person id. The same list goes to the callback, so
                        // executeExitGroup receives exactly the ids that were sent.
                        List<Long> del_id = new ArrayList<Long>();

                        del_id.add(GlobalData.currentAccount.person.personId);

                        ExitGroupCallback callback = new ExitGroupCallback(
                                del_id);

                        groupManager.sendExitGroupRequest(basechat.createId,
                                del_id, callback);

                    } catch (IOException ex) {

                        ex.printStackTrace();

                        // The callback is declared inside the try and is out of scope here, so 212
                        // is posted directly, which matches ExitGroupCallback.doSendFailure.
                        handler.sendEmptyMessage(212);
                    }
                }
            }

        });
        delDialog.show();
    }

    @Override
    public void handlerClickName() {

        // Non-admins get no reaction. Because getIsGroupAdmin is false when group is null, this
        // test also keeps showRenameGroupDialog from running without a group.
        if (getIsGroupAdmin())
            showRenameGroupDialog();

    }

    private void showRenameGroupDialog() {

        // Same lazy pattern as delDialog: build it once, then reset its texts and confirm listener
        // on each call.
        if (null == renameGroupDialog) {

            renameGroupDialog = new ZzyDialog(activity);

            renameGroupDialog.setCancelBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    renameGroupDialog.dismiss();

                }

            });

        }

        renameGroupDialog.setTitleText(R.string.rename_group);

        renameGroupDialog.setTitleLine();

        renameGroupDialog.hideContentText();

        renameGroupDialog.setContentTwoText(R.string.rename_group_name_hint);

        // group is non-null here, because this method is reached only after getIsGroupAdmin
        // returned true.
        renameGroupDialog.setContentEt(group.name);

        renameGroupDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);

        renameGroupDialog.setConfirmBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The name typed here goes both to the request and to ModifyGroupCallback, which
                // later passes it to executeResult together with group.sId.
                String name = renameGroupDialog.getContentEtText();

                renameGroupDialog.dismiss();

                // Admin rights are checked again at confirm time. A non-admin gets a toast instead
                // of a request.
                if (getIsGroupAdmin()) {

                    if (!ZzyUtil.ToastForNetState(activity, true))
                        return;

                    activity.showDialog();

                    ModifyGroupManager mgroupManager = new ModifyGroupManager();

                    ModifyGroupCallback callback = new ModifyGroupCallback(name);

                    try {
                        mgroupManager.sendRequest(group, name, callback);
                    } catch (IOException ex) {
                        ex.printStackTrace();

                        callback.doSendFailure();

                    }

                } else {

                    AndroidUtil.showShortToast_All(GlobalData.globalContext,
                            R.string.publish_feed_auth_wrong);
                }
            }

        });

        renameGroupDialog.show();

    }

    /**
     * Ignored: this model reacts only to deletion or update of its own group.
     */
    @Override
    public void addGroup(Group group) {
    }

    @Override
    public void deleteGroup(long groupId) {

        // Reacts only to a type 5 chat whose createId equals groupId. For example, createId 42
        // with groupId 42 posts 11, while groupId 43 posts nothing.
        if (basechat.type == 5
                && basechat.createId == groupId) {

            handler.sendEmptyMessage(11);
        }

    }

    @Override
    public void updateGroup(Group group, boolean isnickname) {

        // Same filter as deleteGroup, matched against group.sId. isnickname is not consulted, so
        // any update to this group posts 12.
        if (basechat.type == 5
                && basechat.createId == group.sId) {

            handler.sendEmptyMessage(12);
        }

    }

    /**
     * Keeps the requested name until the reply arrives, because executeResult needs it together
     * with the group id.
     */
    private class ModifyGroupCallback implements IMessageCallBack {

        private String name;

        public ModifyGroupCallback(String name) {
            super();

            this.name = name;
        }

        @Override
        public void handleResult(byte[] message_data)
                throws ConvertDataException {

            ModifyGroupManager groupManager = new ModifyGroupManager();

            long res = groupManager.executeResult(message_data, group.sId,
                    name);

            Message msg = new Message();

            // 0: renamed, 3: duplicate name, otherwise failed
            if (res == 0) {

                msg.what = 210;

            } else if (res == 3) {

                msg.what = 1306;

            } else {

                msg.what = 211;
            }

            handler.sendMessage(msg);

        }

        @Override
        public void doSendFailure() {

            handler.sendEmptyMessage(211);

        }

        @Override
        public void doSendSuccess(byte[] send_data) {
        }

    }

    private class DeleteGroupCallback implements IMessageCallBack {

        public DeleteGroupCallback() {

            super();

        }

        @Override
        public void handleResult(byte[] message_data)
                throws ConvertDataException {

            GroupManager groupManager = new GroupManager();

            long res = groupManager.executeDeleteGroup(message_data);

            // The cast keeps only the low 32 bits of res. When they are 0 the handler gets 213,
            // and anything else gets 212.
            if ((int) res == 0) {

                handler.sendEmptyMessage(213);

            } else {

                handler.sendEmptyMessage(212);

            }
        }

        @Override
        public void doSendFailure() {

            handler.sendEmptyMessage(212);
        }

        @Override
        public void doSendSuccess(byte[] send_data) {

        }

    }

    private class ExitGroupCallback implements IMessageCallBack {

        /**
         * The person ids sent in the exit request. They are passed back to executeExitGroup along
         * with the chat's createId.
         */
        private List<Long> delList;

        public ExitGroupCallback(List<Long> delList) {

            super();

            this.delList = delList;
        }

        @Override
        public void handleResult(byte[] message_data)
                throws ConvertDataException {

            GroupManager groupManager = new GroupManager();

            long res = groupManager.executeExitGroup(message_data, delList,
                    basechat.createId);

            if ((int) res == 0) {

                handler.sendEmptyMessage(213);

            } else {

                handler.sendEmptyMessage(212);

            }
        }

        @Override
        public void doSendFailure() {

            handler.sendEmptyMessage(212);
        }

        @Override
        public void doSendSuccess(byte[] send_data) {

        }

    }

    /**
     * Built lazily by showRenameGroupDialog and reused on later calls.
     */
    private ZzyDialog renameGroupDialog;

    /**
     * Set only in the constructor from GroupCache. It is null when the cache had no group for
     * basechat.createId.
     */
    private Group group;

}
