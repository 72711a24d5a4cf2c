/*
 * Splits expanding one organization list entry into two steps. doAction asks the model to extend
 * the entry at the stored position. doAferAction then refreshes the adapter and scrolls it to that
 * same position.
 */
package com.ixvitro.bossmailQNew.daction;

import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AbsOrganizationAdapter;

public class ExtendOrganParentAction implements DialogAsyncAction {

	private AbsOrganizationAdapter adapter;
	private OrganizationAdapterModel model; 
	private int position;
	
	public ExtendOrganParentAction(AbsOrganizationAdapter in_adapter,OrganizationAdapterModel in_model,int position) {
		super();
		this.adapter=in_adapter;
		this.model=in_model;
		this.position=position;
	}

	@Override
	public void doAction() {
			model.extend(position);
	}

	@Override
	public void doAferAction() {
		adapter.notifyDataSetChanged(); 
		// Runs after notifyDataSetChanged so the scroll targets the list as rebuilt after the
		// extend.
		adapter.scrollerToPosition(position);
	}

}
