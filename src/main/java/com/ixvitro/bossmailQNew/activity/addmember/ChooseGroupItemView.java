/*
 * Organization group row view that, after the superclass has inflated it, sends message 10 to the
 * activity's handler whenever the row is tapped.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.view.LayoutInflater;
import android.view.View;

import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.adapter.OrganGroupItemView;

public class ChooseGroupItemView extends OrganGroupItemView{

    private ChooseChatMemberActivity activity;

    public ChooseGroupItemView(ChooseChatMemberActivity activity){
        super(activity);
        this.activity = activity;
    }

    @Override
    public void inflateView(LayoutInflater inflater) {
        super.inflateView(inflater);

        // Attached after super.inflateView so it lands on the inflated row; any listener the
        // superclass set on it is replaced.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.mHandler.sendEmptyMessage(10);
            }
        });
    }
}
