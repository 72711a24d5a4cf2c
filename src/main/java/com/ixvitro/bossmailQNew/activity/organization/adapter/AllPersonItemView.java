/*
 * Header row that opens AllContactsActivity when tapped; each inflateView call inflates a new
 * view, and setView has nothing to refresh.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AllContactsActivity;

public class AllPersonItemView extends AbsOrganHeadItem {

	public AllPersonItemView(Context context) {
		super(context);
	}
	@Override
	public void inflateView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.contact_all_entry_item, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,AllContactsActivity.class));
			}
		});
	}
	@Override
	public void setView() {
	}

}
