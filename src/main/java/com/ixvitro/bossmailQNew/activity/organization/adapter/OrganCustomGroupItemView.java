/*
 * Header row that opens CustomGroupActivity with a "type" extra of 0 when tapped; like the other
 * header items, each inflateView call inflates a new view, and setView has nothing to refresh.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;

public class OrganCustomGroupItemView extends AbsOrganHeadItem {

	public OrganCustomGroupItemView(Context context) {
		super(context);
	}
	@Override
	public void inflateView(LayoutInflater inflater) {
		this.view = inflater.inflate(R.layout.contact_custom_entry_item, null);
		this.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CustomGroupActivity.class);
				intent.putExtra("type", 0);
				context.startActivity(intent);
			}
		});
	}
	@Override
	public void setView() {}
}
