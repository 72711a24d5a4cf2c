/*
 * A fixed node in the organization tree that collects the user's custom groups and has no members
 * of its own. expand builds one child node per custom group held in CustomGroupCache, one level
 * deeper than this node. The check, count, chat and person methods return fixed values such as
 * false, 0, -1 or null, and the setters do nothing, so the node itself cannot be selected. Its
 * label comes from the custom string resource.
 */
package com.ixvitro.bossmailQNew.activity.report;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganCustomGroup;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义分组部门
 *
 */
public class OrganCustomDept extends OrganParent {

	private static final long serialVersionUID = 5143596348997755435L;

	@Override
	public long getSortLever() {
		return -1;
	}

	@Override
	public List<Long> getAllUnCheckedIds() {
		return null;
	}

	@Override
	public void clickDeptItem(FeedSetVisibleAdapter adapter, FeedVisibleAdapterModel model, int position,
			Context context) {

	}

	@Override
	public long getId() {
		// Fixed id 2147483646, one below Integer.MAX_VALUE and one above OrganGroupDept's id, so
		// the two nodes stay distinct.
		return 0x7ffffffe;
	}

	@Override
	public List<IOrganItem> expand() {
		List<IOrganItem> organs = new ArrayList<IOrganItem>();

		// Iterates over a copy of the cache's list, so changes to the cache during the loop do not
		// affect it.
		List<CustomGroup> cgList = new ArrayList<CustomGroup>(CustomGroupCache.getInstance().getCgList());
		int size = cgList.size();
		for (int i = 0; i < size; i++) {
			// lever is inherited; children sit one level deeper, e.g. a node at lever 0 yields
			// children at lever 1.
			organs.add(new OrganCustomGroup(cgList.get(i), lever + 1));
		}
		return organs;
	}

	@Override
	public List<IOrganItem> expandOnlyDept() {
		// No sub-departments exist under this node, so a department-only expansion is empty.
		return new ArrayList<IOrganItem>();
	}

	@Override
	public int getAllCount() {
		return -1;
	}

	@Override
	public int getOnlineCount() {
		return 0;
	}

	@Override
	public int getUnableCount() {
		return 0;
	}

	@Override
	public String getName() {
		// Needs GlobalData.globalContext to be set before the name is read.
		return GlobalData.globalContext.getString(R.string.custom);
	}

	@Override
	public void setCountView(TextView tv0, TextView tv1, TextView tv2) {
		// Only the first count view is hidden; tv1 and tv2 are left as they were.
		tv0.setVisibility(View.GONE);
	}

	@Override
	public boolean isCheck() {
		return false;
	}

	@Override
	public void setCheck(boolean check) {
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public List<Long> getAllCheckedIds() {
		return null;
	}

	@Override
	public void setDeptChecked(boolean isCheck) {
	}

	@Override
	public List<Person> getAllSubPersons() {
		return null;
	}

	@Override
	public Intent getChatIntent(Context context) {
		return null;
	}

}
