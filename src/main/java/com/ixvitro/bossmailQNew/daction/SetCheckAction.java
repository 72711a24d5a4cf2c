/*
 * Sets the checked flag of one organization item in doAction. In doAferAction, it tells the
 * adapter that its data changed, so the list redraws with the new state.
 */
package com.ixvitro.bossmailQNew.daction;

import android.widget.BaseAdapter;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;

public class SetCheckAction implements DialogAsyncAction {

	private IOrganItem item;
	/**
	 * Value applied to the item as given, so the same class both checks and unchecks.
	 */
	private boolean isCheck;
	private BaseAdapter adapter;
	
	public SetCheckAction(IOrganItem in_item,boolean in_isCheck,BaseAdapter in_adapter) {
		super();
		this.item=in_item;
		this.isCheck=in_isCheck;
		this.adapter=in_adapter;
	}

	@Override
	public void doAction() {
		item.setCheck(isCheck);
	}

	@Override
	public void doAferAction() {
		adapter.notifyDataSetChanged();
	}

}
