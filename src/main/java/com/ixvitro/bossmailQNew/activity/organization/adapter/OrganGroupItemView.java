/*
 * A fixed header row for an organization list. inflateView builds it from the group-entry layout
 * and attaches a click handler that starts CustomGroupActivity with the extra "type" set to 1.
 * setView does nothing.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;

public class OrganGroupItemView extends AbsOrganHeadItem {

	public OrganGroupItemView(Context context) {
		super(context);
	}

	@Override
	public void setView() {
	}

	@Override
	public void inflateView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.contact_group_entry_item, null);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CustomGroupActivity.class);
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		});
	}

}
