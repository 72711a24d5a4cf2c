/*
 * Supplies the organization item list for the add-member screen. The constructor builds an
 * OrganData from the isShowAll flag, and getDataList returns that object's structure list. The
 * activity and handler references are only stored here.
 */
package com.ixvitro.bossmailQNew.activity.group;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.AddGroupMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganData;
import com.ixvitro.bossmailQNew.activity.organization.StructData;

import java.util.List;

public class AddGroupMemberModel {

	private AddGroupMemberActivity activity;
	private Handler handler;
	private StructData data;
	private boolean isShowAll;

	public AddGroupMemberModel(AddGroupMemberActivity activity,
			boolean isShowAll, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		this.isShowAll = isShowAll;
		init();
	}

	private void init() {
		data = new OrganData(isShowAll);
	}

	public List<IOrganItem> getDataList() {
		return data.getStructList();
	}
}
