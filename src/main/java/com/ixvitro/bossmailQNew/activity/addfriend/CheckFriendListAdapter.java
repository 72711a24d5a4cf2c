/*
 * Shows review records for friend and group requests from a cursor. For each row, setCheckMsg
 * copies the columns into an Information and wraps it in a friend item when infotype is 0, or in a
 * group item otherwise. bindView fills the row's views through that item and chooses which buttons
 * to show. One BtnOnClickListener per bind holds the item and routes each click to one of two
 * paths: an intent started through the activity's startToReplay, or a group agree or reject that
 * follows the activity's showDialog.
 */
package com.ixvitro.bossmailQNew.activity.addfriend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CheckFriendActivity;
import com.ixvitro.bossmailQNew.activity.checkinfo.AbsCheckInfoItem;
import com.ixvitro.bossmailQNew.activity.checkinfo.FriendCheckInfoItem;
import com.ixvitro.bossmailQNew.activity.checkinfo.GroupCheckInfoItem;
import com.ixvitro.bossmailQNew.custom.textview.LinkTextView;
import com.ixvitro.bossmailQNew.data.entity.Information;
import com.ixvitro.bossmailQNew.model.infomation.GroupCheckInformation;

/**
 * 申请审核列表adapter
 */
public class CheckFriendListAdapter extends ResourceCursorAdapter {
    /**
     * Serves as the context for head pictures and intents, and as the target for starting screens
     * and showing the dialog from click handlers.
     */
    private CheckFriendActivity activity;

    /**
     * The final false is autoRequery, so the adapter does not requery the cursor itself when its
     * content changes.
     */
    public CheckFriendListAdapter(CheckFriendActivity activity, Cursor c) {
        super(activity, R.layout.check_friend_listview_item, c, false);
        this.activity = activity;
    }

    /**
     * Shared scratch field that newView and bindView each overwrite, so it only holds the holder
     * of the view last created or bound.
     */
    private CheckFriendHolder holder;

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The super class inflates check_friend_listview_item, and the holder is stored as the
        // view's tag so bindView can reuse the lookups when rows are recycled.
        View view = super.newView(context, cursor, parent);
        holder = new CheckFriendHolder();
        holder.totalLayout = (LinearLayout) view.findViewById(R.id.check_item_total);
        holder.checkStyleTv = (TextView) view.findViewById(R.id.check_friend_item_style);
        holder.checkTimeTv = (TextView) view.findViewById(R.id.check_friend_item_time);
        holder.checkPersonPic = (ImageView) view.findViewById(R.id.check_friend_item_head);
        holder.checkNameTv = (TextView) view.findViewById(R.id.check_friend_item_name);
        holder.checkMsgTv = (LinkTextView) view.findViewById(R.id.check_friend_item_msg);
        holder.checkGroupMsgTv = (TextView) view.findViewById(R.id.check_group_item_msg);
        holder.checkStateTv = (TextView) view.findViewById(R.id.check_friend_item_state);
        holder.checkLookBtn = (Button) view.findViewById(R.id.check_friend_item_btn);
        holder.checkAgreeBtn = (Button) view.findViewById(R.id.check_group_item_agree_btn);
        holder.checkRejectBtn = (Button) view.findViewById(R.id.check_group_item_reject_btn);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A fresh item is built from the cursor's current row on every bind, and it supplies the
        // text plus the rules for the head picture, the second line and the state text.
        AbsCheckInfoItem item = setCheckMsg(cursor);

        holder = (CheckFriendHolder) view.getTag();
        holder.checkStyleTv.setText(item.getTitleName());// 加载申请类型
        holder.checkTimeTv.setText(item.getTime());// 加载申请时间
        item.getHeadPic(activity, holder.checkPersonPic);
        holder.checkNameTv.setText(item.getName());// 加载申请者加载名称
        holder.checkMsgTv.setText(item.getApplyContent());// 加载申请者信息
        item.getSecContent(holder.checkGroupMsgTv);
        item.setStateTv(holder.checkStateTv);

        // 判断列表内容是好友还是讨论组
        if (item.getInfoType() == 0) {// 好友
            holder.totalLayout.setEnabled(true);
            holder.checkAgreeBtn.setVisibility(View.GONE);
            holder.checkRejectBtn.setVisibility(View.GONE);
            // The look button is shown only for type 0 in state 3. Every other type and state
            // pair hides it.
            if (item.getType() == 0 && item.getState() == 3) {
                holder.checkLookBtn.setVisibility(View.VISIBLE);
            } else {
                holder.checkLookBtn.setVisibility(View.GONE);
            }
        } else {// 讨论组
            // Group rows disable the whole row layout, so its click listener does not fire for
            // them and only the head picture and the shown buttons react.
            holder.totalLayout.setEnabled(false);
            holder.checkLookBtn.setVisibility(View.GONE);
            // Agree and reject appear only when type is 0 or 1 and state is 3. For example, type 1
            // with state 3 shows both, while type 2 with state 3 shows neither.
            if (item.getType() == 0 || item.getType() == 1) {
                if (item.getState() == 3) {
                    holder.checkAgreeBtn.setVisibility(View.VISIBLE);
                    holder.checkRejectBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.checkAgreeBtn.setVisibility(View.GONE);
                    holder.checkRejectBtn.setVisibility(View.GONE);
                }
            } else {
                holder.checkAgreeBtn.setVisibility(View.GONE);
                holder.checkRejectBtn.setVisibility(View.GONE);
            }
        }

        // A new listener per bind captures this row's item, and it is set on all five clickable
        // views because onClick tells them apart by view id.
        BtnOnClickListener listener = new BtnOnClickListener(item);
        holder.totalLayout.setOnClickListener(listener);
        holder.checkPersonPic.setOnClickListener(listener);
        holder.checkLookBtn.setOnClickListener(listener);
        holder.checkAgreeBtn.setOnClickListener(listener);
        holder.checkRejectBtn.setOnClickListener(listener);
    }

    /**
     * Caches the row's child views so bindView skips findViewById on recycled rows.
     */
    public class CheckFriendHolder {
        public LinearLayout totalLayout;// 点击整个列表item
        public TextView checkStyleTv;// 申请状态
        public TextView checkTimeTv;// 申请时间
        public TextView checkNameTv;// 申请名称
        public LinkTextView checkMsgTv;// 申请信息
        public TextView checkGroupMsgTv;// 讨论组信息
        public TextView checkStateTv;// 是否同意
        public ImageView checkPersonPic;// 申请头像
        public Button checkLookBtn;// 查看(好友)
        public Button checkAgreeBtn;// 同意(讨论组)
        public Button checkRejectBtn;// 拒绝(讨论组)
    }

    /**
     * Columns are looked up by name on every call, so each listed column must exist in the cursor.
     * The item class follows infotype: 0 gives a friend item, and any other value gives a group
     * item.
     */
    private AbsCheckInfoItem setCheckMsg(Cursor cursor) {
        Information info = new Information();
        info.id = cursor.getLong(cursor.getColumnIndex("_id"));
        info.applyid = cursor.getLong(cursor.getColumnIndex("applyid"));
        info.checkId = cursor.getLong(cursor.getColumnIndex("checkid"));
        info.applytime = cursor.getLong(cursor.getColumnIndex("applytime"));
        info.audittime = cursor.getLong(cursor.getColumnIndex("audittime"));
        info.state = cursor.getInt(cursor.getColumnIndex("state"));
        info.applycontent = cursor.getString(cursor.getColumnIndex("applycontent"));
        info.contactGroupId = cursor.getLong(cursor.getColumnIndex("contact_group_id"));
        info.type = cursor.getInt(cursor.getColumnIndex("type"));
        info.infotype = cursor.getInt(cursor.getColumnIndex("infotype"));

        AbsCheckInfoItem item;
        if (info.infotype == 0) {
            item = new FriendCheckInfoItem(info);
        } else {
            item = new GroupCheckInfoItem(info);
        }
        return item;
    }

    /**
     * Holds the item of the row it was created for, since bindView replaces the listener on each
     * bind.
     */
    public class BtnOnClickListener implements View.OnClickListener {
        private AbsCheckInfoItem item;

        public BtnOnClickListener(AbsCheckInfoItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.check_item_total:// 整个列表item
                // The whole row and the look button act the same, and only for friend items. A
                // null intent from the item means nothing is started.
                case R.id.check_friend_item_btn:
                    // 好友跳转
                    if (item.getInfoType() == 0) {
                        Intent intent = item.getItemIntent(activity);
                        if (intent != null) {
                            activity.startToReplay(intent);
                        }
                    }
                    break;
                // Tapping the head picture starts the item's intent for both friend and group
                // items.
                case R.id.check_friend_item_head:
                    if (item.getInfoType() == 0) {
                        Intent intent = item.getItemIntent(activity);
                        if (intent != null) {
                            activity.startToReplay(intent);
                        }
                    } else {
                        Intent intent = item.getItemIntent(activity);
                        if (intent != null) {
                            activity.startToReplay(intent);
                        }
                    }
                    break;
                case R.id.check_group_item_agree_btn:
                    // The dialog is shown first, then the item's check info and person go into a
                    // GroupCheckInformation with a null third argument, and agree is called on it.
                    activity.showDialog();
                    GroupCheckInformation groupAgreeInfo = new GroupCheckInformation(item.getCheckInfo(), item.getPerson(),
                            null);
                    groupAgreeInfo.agree();
                    break;
                case R.id.check_group_item_reject_btn:
                    // Same steps as agree, ending with reject.
                    activity.showDialog();
                    GroupCheckInformation groupRejectInfo = new GroupCheckInformation(item.getCheckInfo(), item.getPerson(),
                            null);
                    groupRejectInfo.reject();
                    break;
                default:
                    break;
            }
        }
    }
}
