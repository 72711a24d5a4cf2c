/*
 * Wraps a Department entity as an expandable node in the organization tree. Check state and counts
 * are read from and written to the wrapped entity, so every node built over the same Department
 * sees the same values. Expanding asks DepartmentCache for this department id's sub-departments
 * and persons and builds child nodes one level deeper through the inherited addDeptAndPersonItems,
 * with persons becoming OrganTransitionPerson items. The subtree-wide queries re-read the
 * department from DepartmentCache by id and walk all of its persons.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class OrganDept extends OrganParent{

	private static final long serialVersionUID = 3844362108590456839L;
	/**
	 * Entity backing this node; getAllCount and getUnableCount return 0 when it is null, while the
	 * other members dereference it directly.
	 */
	protected Department dept;

	/**
	 * lever is the node's depth, and its children are created at lever+1; new nodes start
	 * collapsed.
	 */
	public OrganDept(Department dept, int lever){
		this.dept = dept;
		isExtended = false;
		this.lever = lever;
	}

	@Override
	public void setCheck(boolean isCheck) {
		dept.setCheck(isCheck);
	}

	@Override
	public void setDeptChecked(boolean isCheck) {
		dept.setDeptCheck(isCheck);
	}

	@Override
	public boolean isCheck() {
		return dept.isCheck;
	}

	@Override
	public int getAllCount() {
		if(dept == null){
			return 0;
		}
		return dept.allCount;
	}

	@Override
	public int getCheckCount(){
		return dept.checkCount;
	}

	public int getType() {
		return 1;
	}

	/**
	 * Returns -1 where OrganParent returns 0.
	 */
	public long getSortLever() {
		return -1;
	}

	public String getName() {
		return dept.name;
	}

	public long getId() {
		return dept.deptId;
	}

	/**
	 * Departments sort ahead of persons (type 0); against another parent it returns 0, so the
	 * stable Collections.sort keeps departments in the order the cache returned them.
	 */
	@Override
	public int compareTo(IOrganItem o) {
		if(o.getType() == 0){
			return -1;
		}else{
			return 0;
		}
	}

	/**
	 * Uses the visible sub-department list, unlike expandOnlyDept, and also adds the department's
	 * direct persons.
	 */
	public List<IOrganItem> expand() {
		List<Department> deptList = DepartmentCache.getVisibleSubDeptById(dept.deptId);
		List<Person> personList = DepartmentCache.getSubPersonByDeptId(dept.deptId);
		return addDeptAndPersonItems(deptList, personList, lever+1);
	}

	/**
	 * Replaces the parent's plain OrganPerson creation, so persons under a department use
	 * OrganTransitionPerson's click handling.
	 */
	@Override
	protected List<IOrganItem> convertPersonToIOrganItem(List<Person> personList, int currentLever){
		List<IOrganItem> itemList = new ArrayList<IOrganItem>();
		for(Person p : personList){
			itemList.add(OrganFactory.createOrganTransitionPerson(p, currentLever));
		}
		return itemList;
	}

	@Override
	public List<IOrganItem> expandOnlyDept() {
		// Takes all sub-departments rather than only the visible ones and passes a null person
		// list, so no person items are added.
		List<Department> deptList = DepartmentCache.getSubDeptById(dept.deptId);
		return addDeptAndPersonItems(deptList, null, lever+1);
	}

	public int getOnlineCount() {
		return dept.onlineCount;
	}

	@Override
	public String toString() {
		return "OrganDept [dept=" + dept + ", lever=" + lever
				+ ", isExtended=" + isExtended + "]";
	}

	public Intent getChatIntent(Context context) {
		return null;
	}

	public Bitmap getHeadPic(Context context) {
		return null;
	}

	public int getUnableCount() {
		if(dept == null){
			return 0;
		}
		return dept.unEnableCount;
	}
	@Override
	public List<Person> getAllSubPersons() {
		// Initial capacity comes from the department's allCount plus two spare slots; the cached
		// department fills the list by walking its subtree.
		List<Person> list = new ArrayList<Person>(dept.allCount + 2);
		DepartmentCache.getDeptById(this.getId()).getAllSubPersonsByDeptId(list);
		return list;
	}

	@Override
	public boolean isEnable() {
		return dept.isEnable;
	}

	@Override
	public List<Long> getAllUnCheckedIds() {
		List<Long> idList = new ArrayList<Long>();
		List<Person> list = new ArrayList<Person>();
		DepartmentCache.getDeptById(this.getId()).getAllSubPersonsByDeptId(list);
		for(Person p : list){
			if(!p.isCheck && p.isEnable && !p.type && p.isSafeDeptShow){
				idList.add(p.personId);
			}
		}
		return idList;
	}
	@Override
	public List<Long> getAllCheckedIds() {
		List<Long> idList = new ArrayList<Long>();
		List<Person> list = new ArrayList<Person>();
		DepartmentCache.getDeptById(this.getId()).getAllSubPersonsByDeptId(list);
		for(Person p : list){
			if(p.isCheck && p.isEnable && !p.type && p.isSafeDeptShow){
				idList.add(p.personId);
			}
		}
		return idList;
	}
}
