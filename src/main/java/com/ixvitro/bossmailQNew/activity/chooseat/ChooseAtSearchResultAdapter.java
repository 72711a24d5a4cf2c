/*
 * Search result adapter that hands its result list and context to OrganSearchResultAdapter
 * unchanged and adds no behavior of its own.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.Context;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.search.OrganSearchResultAdapter;

import java.util.List;

public class ChooseAtSearchResultAdapter extends OrganSearchResultAdapter{

	public ChooseAtSearchResultAdapter(List<IOrganItem> resultList, Context context) {
		super(resultList, context);
	}
}
