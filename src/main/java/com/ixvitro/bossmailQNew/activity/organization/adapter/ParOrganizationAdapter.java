/*
 * Adapter that adds nothing to CommonOrganizationAdapter, passing model, context and list view
 * straight to it.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;

public class ParOrganizationAdapter extends CommonOrganizationAdapter {

	public ParOrganizationAdapter(OrganizationAdapterModel model,
			Context context, ListView listView) {
		super(model, context, listView);
	}

}
