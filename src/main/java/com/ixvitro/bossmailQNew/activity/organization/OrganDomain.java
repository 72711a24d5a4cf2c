/*
 * Represents a whole domain as the top node of the organization tree, backed by a Domain entity.
 * Expanding lists the domain's head departments and head persons from DepartmentCache by domain
 * name, while the domain-wide person and id queries go straight to PersonCache by domain name.
 * Checking the domain pushes the new state to every direct child produced by expand() and rebuilds
 * the domain's checkCount from those children.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class OrganDomain extends OrganParent{

	private static final long serialVersionUID = 7201567760021401344L;
	private Domain domain;

	public OrganDomain(Domain domain, int lever){
		this.domain = domain;
		isExtended = false;
		this.lever = lever;
	}

	@Override
	public long getSortLever() {
		return -1;
	}

	@Override
	public List<IOrganItem> expand() {
		// Head departments and head persons are looked up by the domain's name, not by its id.
		List<Department> headDeptList = DepartmentCache.getHeadDepts(domain.name);
		List<Person> headPersonList = DepartmentCache.getHeadPersonByDomainName(domain.name);
		if(!domain.name.equals(GlobalData.currentAccount.person.domainName)){
			headPersonList = DepartmentCache.getHeadPersonByDomainName(domain.name);
		}
		return addDeptAndPersonItems(headDeptList, headPersonList, lever+1);
	}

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
		// Uses getAllHeadDepts rather than getHeadDepts and passes no persons.
		List<Department> headDeptList = DepartmentCache.getAllHeadDepts(domain.name);
		return addDeptAndPersonItems(headDeptList, null, lever+1);
	}

	@Override
	public long getId() {
		return domain.id;
	}

	@Override
	public Bitmap getHeadPic(Context context) {
		return null;
	}

	@Override
	public String getName() {
		// Displays showName, while all cache lookups use name.
		return domain.showName;
	}

	@Override
	public Intent getChatIntent(Context context) {
		return null;
	}

	@Override
	public int getAllCount() {
		return domain.allCount;
	}

	@Override
	public int getOnlineCount() {
		return domain.onlineCount;
	}

	@Override
	public int getUnableCount() {
		if(domain == null){
			return 0;
		}
		return domain.unEnableCount;
	}

	/**
	 * Sets each direct child and sums the results into checkCount: a person adds 1 if checked, and
	 * a department adds its own checkCount read after it was set. Example: two checked persons and
	 * one department whose checkCount is 5 give 7.
	 */
	@Override
	public void setCheck(boolean isCheck) {
		int count = 0;
		for(IOrganItem item : expand()){
			item.setCheck(isCheck);
			if(item.getType() == 0){
				count += (item.isCheck()?1:0);
			}else{
				count += ((OrganParent)item).getCheckCount();
			}
		}
		domain.setCheck(isCheck);
		domain.checkCount = count;
	}

	/**
	 * Passes setDeptChecked down to each direct child, then marks the domain through setCheck;
	 * checkCount is not recomputed here.
	 */
	@Override
	public void setDeptChecked(boolean isCheck) {
		for(IOrganItem item : expand()){
			item.setDeptChecked(isCheck);
		}
		domain.setCheck(isCheck);
	}

	@Override
	public boolean isCheck() {
		return domain.isCheck;
	}

	@Override
	public int getCheckCount(){
		return domain.checkCount;
	}

	/**
	 * Domain-wide queries go to PersonCache keyed by domain name instead of walking departments.
	 */
	@Override
	public List<Person> getAllSubPersons() {
		return PersonCache.getPersonsByDomain(domain.name);
	}

	@Override
	public boolean isEnable() {
		return domain.isEnable;
	}

	@Override
	public List<Long> getAllUnCheckedIds() {
		return PersonCache.getUnCheckPersonsByDomain(domain.name);
	}
	@Override
	public List<Long> getAllCheckedIds() {
		return PersonCache.getCheckPersonsByDomain(domain.name);
	}

}
