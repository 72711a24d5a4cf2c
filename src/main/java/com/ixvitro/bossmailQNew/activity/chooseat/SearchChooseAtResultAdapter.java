/*
 * Search-result adapter for the @-contact picker: CursorResultAdapter builds rows from the search
 * text, and a tapped row hands its id to the activity's chooseOneContact.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import com.ixvitro.bossmailQNew.activity.ChooseAtContactActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;

public class SearchChooseAtResultAdapter extends CursorResultAdapter {
	private ChooseAtContactActivity activity;

	public SearchChooseAtResultAdapter(ChooseAtContactActivity activity,String search) {
		super(activity,search);
		this.activity = activity;
	}

	@Override
	protected void handleClick(IOrganItem item) {
		activity.chooseOneContact(item.getId());
	}

}
