/*
 * Rebuilds the structure list as one top-level OrganContactGroup per cached contact group, in the
 * cache's order and unsorted; each call replaces organList, so a reload discards the earlier rows.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.util.Log;

import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupData extends StructData {

	@Override
	public void initData() {
		Log.e("model", "init organ data...");
		organList = new ArrayList<IOrganItem>();
		List<ContactGroup> cgList = ContactGroupCache.getInstance().getCgList();
		if (cgList.size() > 0) {
			for (ContactGroup cg : cgList) {
				OrganContactGroup item = new OrganContactGroup(cg);
				organList.add(item);
			}
		}

	}
}
