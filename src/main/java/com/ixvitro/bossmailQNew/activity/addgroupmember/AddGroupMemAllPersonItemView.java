/*
 * List header row that opens the all-persons page: it reuses the AllPersonItemView layout and,
 * once inflated, makes the whole row send message 10 to the activity's mHandler.
 */
package com.ixvitro.bossmailQNew.activity.addgroupmember;

import android.view.LayoutInflater;
import android.view.View;

import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AllPersonItemView;

public class AddGroupMemAllPersonItemView extends AllPersonItemView {

    private AddGroupMemberMainActivity activity;

    public AddGroupMemAllPersonItemView(
            AddGroupMemberMainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void inflateView(LayoutInflater inflater) {
        super.inflateView(inflater);
        // The listener goes onto the inherited view field after the parent's inflateView has run.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 切换到全部人员页面
                activity.mHandler
                        .sendEmptyMessage(10);
            }
        });
    }

}
