/*
 * Static header row for the organization list, inflated from the sub-entry layout with no click
 * handler; setView leaves the inflated view unchanged.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixvitro.bossmailQNew.R;

public class OrganizationItemView extends AbsOrganHeadItem {

	public OrganizationItemView(Context context) {
		super(context);
	}

	@Override
	public void setView() {
	}

	@Override
	public void inflateView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.contact_sub_entry_item, null);
	}

}
