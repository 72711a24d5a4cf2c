/*
 * A group-related review entry. The constructor looks up the Group by the record's contactGroupId,
 * and if none is stored it makes a placeholder whose name is the id as text. The content line
 * joins the applicant's name with a phrase picked by type and state, and makes only the name
 * clickable through PersonClickableSpan. Only type 0 applications show their apply text as a
 * second line. A click always opens GroupInformationActivity for the group id.
 */
package com.ixvitro.bossmailQNew.activity.checkinfo;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.GroupInformationActivity;
import com.ixvitro.bossmailQNew.custom.linkspan.PersonClickableSpan;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Information;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class GroupCheckInfoItem extends AbsCheckInfoItem {
    private static final long serialVersionUID = 4369430902513804110L;

    /**
     * Never null after construction: either the stored group or the placeholder built from
     * contactGroupId.
     */
    private Group group;

    public GroupCheckInfoItem(Information information) {
        super(information);

        GroupDB groupDB = new GroupDB();
        group = groupDB.findGroupById(information.contactGroupId);
        // For example, a missing group with id 123 gets sId 123 and name "123", so getName and
        // getItemIntent still work.
        if (group == null) {
            group = new Group();
            group.sId = information.contactGroupId;
            group.name = information.contactGroupId + "";
        }
    }

    @Override
    public int getType() {
        return checkInfo.type;
    }

    @Override
    public String getTitleName() {
        return GlobalData.globalContext.getResources().getString(R.string.check_info_group);
    }

    @Override
    public String getName() {
        // An empty stored name falls back to the group's numeric id as text.
        if (group.name.equals("")) {
            return group.sId + "";
        } else {
            return group.name;
        }
    }

    @Override
    public void getHeadPic(Context context, ImageView headImage) {
        headImage.setPadding(0, 0, 0, 0);
        // Every group entry uses the current skin's group-chat image, whatever the record holds.
        headImage.setImageResource(SkinManager.getInstance().getiSkin().getGroupChatBg());
    }

    @Override
    public SpannableString getApplyContent() {
        String mark;
        // Type 1 is an invite, 0 an application and 4 a successful join. Type 2 picks the
        // agree-check or reject-check phrase by whether the state is 1. Any other type picks the
        // agree-invite or reject-invite phrase the same way.
        if (getType() == 1) {
            mark = GlobalData.globalContext.getResources().getString(R.string.check_info_invite);
        } else if (getType() == 0) {
            mark = GlobalData.globalContext.getResources().getString(R.string.check_info_apply);
        } else if (getType() == 4) {
            mark = GlobalData.globalContext.getResources().getString(R.string.check_info_join_succ);
        } else if (getType() == 2) {
            if (getState() == 1) {
                mark = GlobalData.globalContext.getResources().getString(R.string.check_info_agree_check);
            } else {
                mark = GlobalData.globalContext.getResources().getString(R.string.check_info_reject_check);
            }
        } else {
            if (getState() == 1) {
                mark = GlobalData.globalContext.getResources().getString(R.string.check_info_agree_invite);
            } else {
                mark = GlobalData.globalContext.getResources().getString(R.string.check_info_reject_invite);
            }
        }

        String res = person.name + mark;
        int length = person.name.length(); // 只设置姓名为可点击

        SpannableString spanString = new SpannableString(res);

        PersonClickableSpan personSpan = new PersonClickableSpan(person.personId);

        // The span covers indexes 0 to the name's length, so for the name "Ann" only the first
        // three characters open the person, and the phrase after it stays plain text.
        spanString.setSpan(personSpan, 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spanString;
    }

    @Override
    public void getSecContent(TextView secContent) {
        if (getType() == 0) {
            // An application with null or empty text hides the second line instead of showing a
            // blank one.
            if (checkInfo.applycontent != null && !checkInfo.applycontent.equals("")) {
                secContent.setVisibility(View.VISIBLE);
                secContent.setText(checkInfo.applycontent);
            } else {
                secContent.setVisibility(View.GONE);
            }
        } else {
            secContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void setStateTv(TextView stateTv) {
        // Only invites and applications (types 0 and 1) show a label: state 3 hides it, state 1
        // shows allowed in green, and any other state shows rejected in pink. All other types hide
        // the label.
        if (getType() == 0 || getType() == 1) {
            if (getState() == 3) {
                stateTv.setVisibility(View.GONE);
            } else if (getState() == 1) {
                stateTv.setVisibility(View.VISIBLE);
                stateTv.setText(R.string.check_friend_had_allowed);
                stateTv
                        .setTextColor(GlobalData.globalContext.getResources().getColor(R.color.GreenSkin));
            } else {
                stateTv.setVisibility(View.VISIBLE);
                stateTv.setTextColor(GlobalData.globalContext.getResources().getColor(
                        R.color.PinkSkin));
                stateTv.setText(R.string.check_friend_had_rejected);
            }
        } else {
            stateTv.setVisibility(View.GONE);
        }
    }

    @Override
    public Intent getItemIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GroupInformationActivity.class);
        intent.putExtra("groupId", group.sId);
        return intent;
    }

}
