/*
 * List entry for a person found by the search: shows the name, an account chosen from bound email,
 * bound mobile or alias, and the department name from DepartmentCache. A click opens the person's
 * info screen.
 */
package com.ixvitro.bossmailQNew.activity.findfriend;

import android.content.Context;

import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class FindFriendPersonItem extends FindFriendItem {
	protected Person person;
	
	public FindFriendPersonItem(Person _person) {
		person = _person;
	}

	@Override
	public int compareTo(FindFriendItem another) {
		// Persons come after every department, then sort by pinyin and finally by ascending
		// personId; the cast holds because any non-department item here is a person.
		if (another.getType() == DEPT_TYPE) {
			return 1;
		}else {
			int varchatCompare = this.getVarchat().compareTo(((FindFriendPersonItem)another).getVarchat());
			if (varchatCompare > 0) {
				return 1;
			} else if (varchatCompare < 0) {
				return -1;
			} else {
				if (this.getId() < another.getId()) {
					return -1;
				} else if (this.getId() > another.getId()) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}
	
	public Person getPerson(){
		return person;
	}
	
	@Override
	public long getId() {
		return person.personId;
	}

	@Override
	public int getType() {
		return PERSON_TYPE;
	}

	@Override
	public String getName() {
		return person.name;
	}

	@Override
	public String getAccount() {
		// The first non-empty field wins: empty email and mobile "123" give "123", and all three
		// empty or null give "", shown by the adapter as "name()".
		if (person.bindEmail != null && person.bindEmail.length() > 0) {
			return person.bindEmail;
		} else if (person.bindMobile != null && person.bindMobile.length() > 0) {
			return person.bindMobile;
		} else if(person.alias != null && person.alias.length() > 0){
			return person.alias;
		}
		
		return "";
	}

	@Override
	public String getVarchat() {
		return person.pinyin;
	}

	@Override
	public String getTypeName() {
		// A deptId of 0 or less, or one missing from the cache, yields an empty department line.
		if (person.deptId > 0) {
			Department dept = DepartmentCache.getDeptById(person.deptId);
			if (dept != null) {
				return dept.name;
			}
		}
		return "";
	}

	@Override
	public void ClickItem(Context context) {
		ZzyUtil.toPersonInfo(context, person.personId, 0);
	}

}
