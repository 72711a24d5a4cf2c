/*
 * Adapts a ContactGroup into a parent row whose children are the group's people. Its total count
 * and getAllSubPersons both come from cg.getPersons(), while the online and disabled counts are
 * zero and check operations do nothing. Expanding produces one OrganPerson per member, one level
 * deeper and in the group's own order. There is no department-only expansion, chat intent or head
 * picture.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class OrganContactGroup extends OrganParent {
	private static final long serialVersionUID = -3085891655099305360L;

	private ContactGroup cg;

	public OrganContactGroup(ContactGroup cg) {
		this.cg = cg;
	}

	@Override
	public long getSortLever() {
		return -1;
	}

	@Override
	public void clickDeptItem(FeedSetVisibleAdapter adapter,
			FeedVisibleAdapterModel model, int position, Context context) {
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public int getAllCount() {
		// Counts the group's members; a group with 3 people reports 3.
		return cg.getPersons().size();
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
	public void setCheck(boolean isAllCheck) {
	}

	@Override
	public boolean isCheck() {
		return false;
	}

	@Override
	public void setDeptChecked(boolean isChecked) {
	}

	@Override
	public List<Long> getAllCheckedIds() {
		return null;
	}

	@Override
	public List<Long> getAllUnCheckedIds() {
		return null;
	}

	@Override
	public List<Person> getAllSubPersons() {
		return cg.getPersons();
	}

	@Override
	public Intent getChatIntent(Context context) {
		return null;
	}

	@Override
	public List<IOrganItem> expand() {
		List<IOrganItem> result = new ArrayList<IOrganItem>();
		
		List<Person> persons = cg.getPersons();
		
		for (Person p : persons) {
			// Members are placed one level below the group: a group at lever 0 gives people at
			// lever 1.
			OrganPerson item = new OrganPerson(p, lever + 1);
			result.add(item);
		}

		addDeptAndPersonItems(null, persons, lever + 1);
		
		return result;
	}

	@Override
	public List<IOrganItem> expandOnlyDept() {
		return new ArrayList<IOrganItem>();
	}

	@Override
	public String getName() {
		return cg.name;
	}

	@Override
	public long getId() {
		// The row id is the contact group's id, the same value DividerGroupModel sends in arg1 for
		// added groups.
		return cg.id;
	}

	@Override
	public Bitmap getHeadPic(Context context) {
		return null;
	}

}
