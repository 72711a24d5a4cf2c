/*
 * A friend-request entry whose labels and click target come from the wrapped record's type and
 * state. Type 0 uses the answered title, and every other type uses the to-check title. The state
 * decides the text on the right-hand label. A click opens PersonInfoActivity with the person id,
 * the info id, the contact group id and a derived type code.
 */
package com.ixvitro.bossmailQNew.activity.checkinfo;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Information;

public class FriendCheckInfoItem extends AbsCheckInfoItem {
    private static final long serialVersionUID = -9014444524169054055L;

    public FriendCheckInfoItem(Information information) {
        super(information);
    }

    @Override
    public int getType() {
        return checkInfo.type;
    }

    @Override
    public String getTitleName() {
        if (getType() == 0) {
            return GlobalData.globalContext.getResources().getString(R.string.check_friend_answered);
        } else {
            return GlobalData.globalContext.getResources().getString(R.string.check_friend_to_check);
        }
    }

    @Override
    public String getName() {
        return person.name;
    }

    @Override
    public void getHeadPic(Context context, ImageView headImage) {
        // Padding is reset to zero because the image view may be reused with padding from another
        // item kind.
        headImage.setPadding(0, 0, 0, 0);
        headImage.setImageBitmap(person.getHeadPic(context));
    }

    @Override
    public SpannableString getApplyContent() {
        return new SpannableString(checkInfo.applycontent);
    }

    @Override
    public void getSecContent(TextView secContent) {
        // Friend entries never show a second line, so the view is always hidden.
        secContent.setVisibility(View.GONE);
    }

    @Override
    public void setStateTv(TextView stateTv) {
        // State 3 hides the label, 1 shows allowed, 0 shows allowed-and-added, and every other
        // state, such as 2, shows rejected.
        if (getState() == 3) {
            stateTv.setVisibility(View.GONE);
        } else if (getState() == 1) {
            stateTv.setVisibility(View.VISIBLE);
            stateTv.setText(R.string.check_friend_had_allowed);
        } else if(getState()==0) {
            stateTv.setVisibility(View.VISIBLE);
            stateTv.setText(R.string.check_friend_had_allowed_and_add);
        }else {
            stateTv.setVisibility(View.VISIBLE);
            stateTv.setText(R.string.check_friend_had_rejected);
        }
    }

    @Override
    public Intent getItemIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PersonInfoActivity.class);
        intent.putExtra("personId", person.personId);
        intent.putExtra("infoId", checkInfo.id);
        intent.putExtra("contactGroupId", checkInfo.contactGroupId);

        // The type extra is 1 only for type 0 with state 3, and 2 for state 2 whatever the type.
        // Everything else gets 0. For example, type 1 with state 3 gives 0, and type 0 with state
        // 2 gives 2.
        int intentType = 0;
        if (getType() == 0 && getState() == 3) {
            intentType = 1;
        } else if (getState() == 2) {
            intentType = 2;
        } else {
            intentType = 0;
        }
        intent.putExtra("type", intentType);
        return intent;
    }

}
