/*
 * Reuses AllPersonItemView's layout but makes the whole inflated view send message 12 to the
 * activity's mHandler when tapped.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.view.LayoutInflater;
import android.view.View;

import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AllPersonItemView;

public class ChooseAllPersonItemView extends AllPersonItemView {
	private ChooseChatMemberActivity activity;

	public ChooseAllPersonItemView(ChooseChatMemberActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void inflateView(LayoutInflater inflater) {
		super.inflateView(inflater);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.mHandler.sendEmptyMessage(12);
			}
		});
	}
}
