/*
 * Department is a node in a department tree whose links live in DepartmentCache: children are
 * looked up by deptId and the parent by parentId. A parentId of 0 marks a top department, and its
 * totals roll into the Domain found by domainName in DomainGroupCache. Some methods walk down the
 * tree, collecting members or pushing a check state to descendants; others walk up, adding count
 * deltas to every ancestor. isCheck and isEnable are derived by comparing checkCount and
 * unEnableCount with allCount. setCheck shows the order: setChildCheck flips the subtree and
 * returns a count, then addParentChechCount carries that count upward.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//部门
public class Department implements Comparable<Department>, Serializable {
	private static final long serialVersionUID = 6274348570875394898L;
	
	public long deptId;//部门id
	public String domainName;//部门域名
	public String name;//部门名称
	public long updateTime;//部门更新时间
	public long parentId;//父部门id
	public boolean type;//复制内部群部门type字段需要为true
	public String account;//部门号
	public int onlineCount;//在线人数
	/**
	 * Total persons under this department including descendants, as grown by addAllCount;
	 * checkCount and unEnableCount are compared against it.
	 */
	public int allCount;//部门人数
	public boolean isCheck;//是否选中
	public boolean isEnable=true;//是否可以用，不可用的话字显示为灰色
	public int checkCount;//选中成员数(无显含义)
	public int unEnableCount;//禁用的人数(无实际意义)
	public boolean isSafeDept=true;//是否为安全部门，true要处理显示为灰色，false正常显示
	public boolean isSelfShow = true;//是否显示当前部门和当前部门下的人员
	public boolean isVisible = true;//是否显示部门

	//收集本部门及所有子部门下的人员
	public void getAllSubPersonsByDeptId(List<Person> persons){
		// Direct persons are added before recursing, giving a depth-first list; nothing is
		// deduplicated, and the caller owns the list.
		persons.addAll(DepartmentCache.getSubPersonByDeptId(deptId));
		for(Department dept:DepartmentCache.getSubDeptById(deptId)){
			dept.getAllSubPersonsByDeptId(persons);
		}
	}

	/**
	 * True when the current account's department is this one or any descendant;
	 * GlobalData.currentAccount.person must be set.
	 */
	public boolean isInDeptByDeptId(){
		if(deptId == GlobalData.currentAccount.person.deptId)
			return true;
		for(Department dept:DepartmentCache.getSubDeptById(deptId)){
			if(dept.isInDeptByDeptId())
				return true;
		}
		return false;
	}

	//收集所有子部门(递归)
	public void getAllSubDeptByDeptId(List<Department> depts){
		// All direct children are added before any grandchild, so for children c1 and c2 the list
		// starts c1, c2, then c1's subtree, then c2's subtree.
		depts.addAll(DepartmentCache.getSubDeptById(deptId));
		for(Department dept:DepartmentCache.getSubDeptById(deptId)){
			dept.getAllSubDeptByDeptId(depts);
		}
	}

	/**
	 * count is negative when unchecking, and isCheck is recomputed at each level; e.g. allCount 3
	 * and checkCount 2 plus 1 gives 3 >= 3, so checked, and the same +1 then goes to the parent,
	 * or to the domain at a top department.
	 */
	public void addParentChechCount(int count){
		checkCount += count;
		if(checkCount >= allCount){
			isCheck = true;
		}else{
			isCheck = false;
		}
		if(parentId!=0){
			Department dept = DepartmentCache.getDeptById(parentId);
			if(dept!=null){
				dept.addParentChechCount(count);
			}
		}else{
			//如果当前部门为根目录，记录该部门所在域的根目录的选中数
			Domain domain=DomainGroupCache.getDomainByName(domainName);
			if(domain!=null){
				domain.addParentChechCount(count);
			}
		}
	}

	//子部门全部选中则选中本部门，否则不选中；没有子部门时使用传入的状态
	public void addParentDeptChechCount(boolean isCheck) {
		// With children, the passed flag is ignored and this department is checked only if every
		// child is; the result then climbs until parentId is 0, and the domain is not touched.
		int size = DepartmentCache.getSubDeptById(deptId).size();
		boolean check = isCheck;
		if(size > 0){
			check = true;
			List<Department> deptList = DepartmentCache.getSubDeptById(deptId);
			for(Department dept:deptList){
				if(!dept.isCheck){
					check = false;
					break;
				}
			}
		}
		this.isCheck = check;
		if(parentId!=0){
			Department dept = DepartmentCache.getDeptById(parentId);
			dept.addParentDeptChechCount(this.isCheck);
		}
	}


	/**
	 * Mirrors addParentChechCount for disabled persons: isEnable turns false once unEnableCount
	 * reaches allCount.
	 */
	public void addParentUnEnableCount(int count){
		unEnableCount += count;
		if(unEnableCount >= allCount){
			isEnable = false;
		}else{
			isEnable = true;
		}
		if(parentId!=0){
			Department dept = DepartmentCache.getDeptById(parentId);
			if(dept!=null){
				dept.addParentUnEnableCount(count);
			}
		}else{
			//如果当前部门为根目录，记录该部门所在域的根目录的禁用数
			Domain domain=DomainGroupCache.getDomainByName(domainName);
			if(domain!=null){
				domain.addParentUnEnableCount(count);
			}
		}
	}

	public void setCheck(boolean value){
		// Returning early when the state is unchanged keeps the same persons from being counted
		// twice into ancestors.
		if(value==isCheck)return;
		int count = setChildCheck(value);
		addParentChechCount(count);
	}

	/**
	 * Only unchecking re-evaluates ancestors; checking sets just this subtree.
	 */
	public void setDeptCheck(boolean value) {
		if(value == isCheck)return;
		setChildDeptCheck(value);
		if(value == false){
			addParentDeptChechCount(value);
		}
	}

	public int setChildCheck(boolean value){
		// Children that are invisible or have type true are skipped, so they keep their state and
		// add nothing to the count. Each visited child adds its own returned count to its
		// checkCount. This department's checkCount is left to addParentChechCount in setCheck.
		if(value==isCheck)return 0;
		isCheck=value;
		int count=0;
		for(Department dept:DepartmentCache.getSubDeptById(deptId)){
			if(dept.isVisible && !dept.type){
				int count1 = dept.setChildCheck(value);
				dept.checkCount+=count1;
				count+=count1;
			}
		}
		for(Person person:DepartmentCache.getSubPersonByDeptId(deptId)){
			// The total is whatever Person.setCheckByDept returns for each direct person, summed
			// with the children's totals.
			int count1=person.setCheckByDept(value);
			count+=count1;
		}
		return count;
	}

	/**
	 * 递归设置子部门的选中状态
	 */
	public void setChildDeptCheck(boolean value) {
		// Unlike setChildCheck, invisible children are still visited; only type true children are
		// skipped.
		if(value == isCheck)return;
		isCheck=value;
		for(Department dept:DepartmentCache.getSubDeptById(deptId)){
			if(!dept.type){
				dept.setChildDeptCheck(value);
			}
		}
	}

	/**
	 * Marks each ancestor visible, so a shown department never sits under a hidden one; it stops
	 * at the first missing parent.
	 */
	public void setParentVisible(){
		ZzyUtil.printMessage("setParentVisible...");
		isVisible = true;
		if(parentId!=0){
			Department dept = DepartmentCache.getDeptById(parentId);
			if(dept!=null){
				dept.setParentVisible();
			}
		}
	}

	/**
	 * Copies only identity and placement fields; deptId, the counters and the display flags keep
	 * their current values.
	 */
	public void updateDepartment(Department department){
		domainName=department.domainName;
		name=department.name;
		updateTime=department.updateTime;
		parentId=department.parentId;
		account=department.account;
	}

	public void setSubDeptVisible(){
		ZzyUtil.printMessage("setSubDeptVisible...");
		isVisible = true;
		isSelfShow = true;
		for(Department dept:DepartmentCache.getSubDeptById(deptId)){
			dept.setSubDeptVisible();
		}
	}

	/**
	 * The delta reaches every ancestor. The domain total changes only when the top department has
	 * parentId 0; a missing non-zero parent stops propagation there.
	 */
	public void addAllCount(int count){
		allCount+=count;
		Department parent = DepartmentCache.getDeptById(parentId);
		if(parent!=null){
			parent.addAllCount(count);
		}else if(parentId == 0){
			Domain domain = DomainGroupCache.getDomainByName(domainName);
			if(domain!=null){
				domain.allCount+=count;
			}
		}
	}

	public void addOnlineCount(int count){
		onlineCount+=count;
		// A result below zero is clamped to 0 and the delta goes no further; e.g. onlineCount 0
		// with count -1 leaves every ancestor unchanged.
		if(onlineCount < 0){
			onlineCount=0;
			return;
		}
		Department parent = DepartmentCache.getDeptById(parentId);
		if(parent!=null){
			parent.addOnlineCount(count);
		}else if(parentId == 0){
			Domain domain = DomainGroupCache.getDomainByName(domainName);
			if(domain!=null){
				domain.onlineCount+=count;
			}
		}
	}


	public boolean isLocalDomain(){
		return domainName.equals(GlobalData.currentAccount.person.domainName);
	}

	@Override
	public int compareTo(Department department) {
		// Orders by account in natural String order, so account must be non-null on both sides.
		return this.account.compareTo(department.account);
	}


	/**
	 * Builds a root-first path joined by ">>": root A, child B and this C give "A>>B>>C". When
	 * more than one domain exists, the domain's showName is prefixed, or domainName if the domain
	 * is not cached.
	 */
	public String getFullDeptName(){
		String fullAccount="";
		List<String> deptNames=new ArrayList<String>();
		Department parent=DepartmentCache.getDeptById(parentId);
		deptNames.add(name);
		// Climbs until a parent lookup returns null, inserting each name at the front.
		while(parent!=null){
			deptNames.add(0, parent.name);
			parent=DepartmentCache.getDeptById(parent.parentId);
		}
		for(String part:deptNames){
			fullAccount+=">>"+part;
		}
		if(fullAccount.startsWith(">>"))
			fullAccount=fullAccount.substring(2, fullAccount.length());
		
		if(DomainGroupCache.getDomainList().size()>1){
			Domain domain = DomainGroupCache.getDomainByName(domainName);
			if(domain!=null)
				fullAccount=domain.showName+">>"+fullAccount;
			else
				fullAccount=domainName+">>"+fullAccount;
		}
		return fullAccount;
	}

	@Override
	public String toString() {
		return "Department [deptId=" + deptId + ", domainName=" + domainName
				+ ", name=" + name + ", updateTime=" + updateTime
				+ ", parentId=" + parentId + ", type=" + type + ", account="
				+ account + ", onlineCount=" + onlineCount + ", allCount="
				+ allCount + ", isCheck=" + isCheck + ", isEnable=" + isEnable
				+ ", checkCount=" + checkCount + ", unEnableCount="
				+ unEnableCount + "]";
	}
}
