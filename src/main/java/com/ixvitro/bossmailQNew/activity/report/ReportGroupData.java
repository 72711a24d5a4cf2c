/*
 * Supplies the root nodes for a report picker. initData fills organList with the custom-group node
 * followed by the chat-group node, and they appear in that order.
 */
package com.ixvitro.bossmailQNew.activity.report;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.StructData;

import java.util.ArrayList;

public class ReportGroupData extends StructData {

	public ReportGroupData() {
		super(true);
	}

	@Override
	public void initData() {
		organList = new ArrayList<IOrganItem>();
		organList.add(new OrganCustomDept());
		organList.add(new OrganGroupDept());
	}
}
