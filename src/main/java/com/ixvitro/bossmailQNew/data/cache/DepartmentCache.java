/*
 * Keeps the department list and a map from department id to the people shown under each
 * department, all in static fields shared by every caller. initData loads the people first, then
 * the departments from the database, and then rebuilds the per-department lists and counts.
 * updateData merges later department changes into the list. It recomputes the safe, shown and
 * visible flags for the current account's domain and writes inserts and updates to the database on
 * a background thread. Many methods lock on the list object itself, and key 0 of the map holds
 * people without a department.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.DepartmentDB;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DepartmentCache {
	private static final Logger logger = Logger.getLogger("");
	/**
	 * The list object is never reassigned, only cleared and refilled, so it can serve as the lock
	 * that other methods synchronize on.
	 */
	private static List<Department> departmentList = new ArrayList<Department>(0);
	/**
	 * Maps a department id to the people listed under it, with key 0 for people who have no
	 * department; each list is guarded by locking on the list or on the map.
	 */
	private static Map<Long, List<Person>> deptPersons = new ConcurrentHashMap<Long, List<Person>>();
	
	/**
	 * Returns the live shared list, not a copy; callers that iterate it should lock on it as the
	 * methods here do.
	 */
	public static List<Department> getDepartmentList() {
		return departmentList;
	}

	public static Map<Long, List<Person>> getDeptPersons() {
		return deptPersons;
	}

	/**
	 * PersonCache is loaded first because initDeptPerson reads its person set; both helper steps
	 * then run while this method holds the list lock.
	 */
	public static void initData() {
		PersonCache.initData();
		DepartmentDB departmentDB = new DepartmentDB();
		departmentDB = new DepartmentDB();
		synchronized (departmentList) {
			departmentList.clear();
			departmentList.addAll(departmentDB.findAllDepts());
			ZzyUtil.printMessage("departmentList:"+departmentList);
			logger.info("Department size:" + departmentList.size());
			initSafeDepartment();
			initDeptPerson();
		}
	}

	public static void clearCheckDept() {
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				dept.isCheck = false;
				dept.isEnable = true;
				dept.checkCount = 0;
				dept.unEnableCount = 0;
			}	
		}
	}
	/**
	 * A department counts as checked only when isCheck and isEnable are set and type is false;
	 * returns a new list, which is empty when none match.
	 */
	public static ArrayList<Long> getCheckedDeptIds() {
		ArrayList<Long> deptIds = new ArrayList<Long>();
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				if (dept.isCheck && dept.isEnable && !dept.type) {
					deptIds.add(dept.deptId);
				}
			}
	    }
		return deptIds;
	}
	
	/**
	 * Returns true at once when the current account's own domain is checked; otherwise it applies
	 * the same test as getCheckedDeptIds.
	 */
	public static boolean isHadCheckedDept() {
		if (DomainGroupCache.isSelfDomainCheck())
			return true;
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				if (dept.isCheck && dept.isEnable && !dept.type) {
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * The old list is left only when the old deptId is above 0, so key 0 is never touched here.
	 * When no cached department has the new id, the person joins no list, and the domain's
	 * allCount grows instead if show-all is on.
	 */
	public static void updatePersonDept(Person p, long deptId) {
		if (p.deptId > 0) {
			removeDeptPerson(p);
		}
		// Set only after removal, because removeDeptPerson finds the old list through p.deptId.
		p.deptId = deptId;
		List<Person> personList = deptPersons.get(p.deptId);
		Department dept = getDeptById(p.deptId);
		if (personList != null) {
			synchronized (personList) {
				if (dept != null && dept.isSelfShow) {
					personList.add(p);
				}
			}
		}
		if (dept != null) {
			if (dept.isSelfShow) {
				dept.addAllCount(1);
			}
		} else {
			Domain domain = DomainGroupCache.getDomainByName(p.domainName);
			if (domain != null && SystemSetting.getInstance().isShowAllDept()) {
				domain.allCount++;
			}
		}
	}
	/**
	 * Returns visible top-level departments (parentId 0) of one domain; this method locks the
	 * class, not departmentList.
	 */
	public static synchronized List<Department> getHeadDepts(String domainName) {
		ArrayList<Department> list = new ArrayList<Department>();
		for (Department dept : departmentList) {
			if (dept.parentId == 0 && domainName.equals(dept.domainName)&& dept.isVisible) {
				list.add(dept);
			}
		}
		return list;
	}
	public static synchronized List<Department> getAllHeadDepts(String domainName) {
		ArrayList<Department> list = new ArrayList<Department>();
		for (Department dept : departmentList) {
			if (dept.parentId == 0 && domainName.equals(dept.domainName)) {
				list.add(dept);
			}
		}
		return list;
	}
	/**
	 * Clears domain and department counts, then gives every department a list. Only lists of
	 * departments with isSelfShow set are filled, with that department's people whose type is
	 * false, and the list size is added to the department's count. For example, a shown department
	 * 5 with three such people gets a list of three and addAllCount(3).
	 */
	public synchronized static void initDeptPerson() {
		Set<Person> persons = PersonCache.getData();
		DomainGroupCache.resetDomainPersonCount();
		resetAllCount();
		synchronized (deptPersons) {
			deptPersons.clear();
			for (Department dept : departmentList) {
				List<Person> list = new ArrayList<Person>();
				deptPersons.put(dept.deptId, list);
				// Hidden departments still get an empty list, so later lookups of their key find
				// one.
				if (!dept.isSelfShow) continue;
				synchronized (persons) {
					for (Person p : persons) {
						if (p.deptId == dept.deptId && !p.type) {
							p.isSafeDeptShow = true;
							list.add(p);
						}
					}
				}
				dept.addAllCount(list.size());
			}
			
			// persons without a department are kept under key 0
			List<Person> list = new ArrayList<Person>();
			deptPersons.put(0l, list);
			// When show-all is on, people without a department go under key 0 and into their
			// domain's allCount. Otherwise key 0 stays empty, and every person outside the current
			// account's domain has isSafeDeptShow cleared.
			if (SystemSetting.getInstance().isShowAllDept()) {
				for (Person p: persons) {
					if (p.deptId != 0 || p.type) continue;
					list.add(p);
					p.isSafeDeptShow = true;
					Domain domain = DomainGroupCache.getDomainByName(p.domainName);
					if (domain != null) {
						domain.allCount++;
					}
				}
			} else {
				for (Person p: persons) {
					if (p.type) continue;
					if (!p.domainName.equals(GlobalData.currentAccount.person.domainName)) {
						p.isSafeDeptShow = false;
					}
				}
			}
		}
				
	}
	/**
	 * An empty cache takes all departments as they are, without any flag work. Otherwise known ids
	 * are updated in place and new ones appended. In the current account's domain, a department is
	 * safe when it is top-level with show-all on, or when its cached parent is self-shown. Because
	 * new departments are appended as the loop runs, a parent earlier in depts is found for a
	 * child later in it, but not the other way round.
	 */
	public static void updateData(List<Department> depts) {
		final List<Department> insertList = new ArrayList<Department>();
		final List<Department> updateList = new ArrayList<Department>();	
		synchronized (departmentList) {
			if (departmentList.size() > 0) {
				for (Department dept : depts) {
					Department srcDept = getDeptById(dept.deptId);
					if (srcDept == null) {
						if (dept.domainName.equals(GlobalData.currentAccount.getDomain())) {
							Department parentDept = getDeptById(dept.parentId);
							if ((dept.parentId == 0 && SystemSetting.getInstance().isShowAllDept()) || (parentDept != null &&
								parentDept.isSelfShow)) {
								dept.isSafeDept = true;
							} else {
								dept.isSafeDept = false;
							}
							dept.isSelfShow = dept.isSafeDept;
							dept.isVisible = dept.isSelfShow;
						} else {
							// Departments of other domains are always shown and never marked safe.
							dept.isSelfShow = true;
							dept.isVisible = true;
							dept.isSafeDept = false;
						}
						insertList.add(dept);
						departmentList.add(dept);
						ZzyUtil.printMessage("new dept:" + dept);
					} else {
						ZzyUtil.printMessage("cache dept:" + srcDept);
						ZzyUtil.printMessage("new dept:" + dept);
						updateList.add(dept);
						srcDept.updateDepartment(dept);
						if (dept.domainName.equals(GlobalData.currentAccount.getDomain())) {
							Department parentDept = getDeptById(dept.parentId);
							if ((dept.parentId == 0 && SystemSetting.getInstance().isShowAllDept()) || (parentDept != null &&
								parentDept.isSelfShow)) {
								srcDept.isSafeDept = true;
							} else {
								srcDept.isSafeDept = false;
							}
							srcDept.isSelfShow = srcDept.isSafeDept;
							srcDept.isVisible = srcDept.isSelfShow;
							// The row written from updateList keeps the same flag.
							dept.isSafeDept = srcDept.isSafeDept;
						} else {
							srcDept.isSelfShow = true;
							srcDept.isVisible = true;
							srcDept.isSafeDept = false;
						}
					}
						
				}
			} else {
				for (Department dept : depts) {
					insertList.add(dept);
					departmentList.add(dept);
				}
			}
			// Keeps the list in Department's natural order after the appends.
			Collections.sort(departmentList);
		}
		// The database write runs on its own thread after the lock is released, so the caller does
		// not wait for it.
		new Thread() {
			public void run() {
				new DepartmentDB().updateDepartementList(insertList,
						updateList);
			}
		}.start();
		
	}

	/**
	 * Linear scan without a lock; returns null when the id is absent.
	 */
	public static Department getDeptById(long deptId) {
		for (Department dept : departmentList) {
			if (dept.deptId == deptId) {
				return dept;
			}
		}
		return null;
	}

	public static List<Department> getSubDeptById(long parentId) {
		List<Department> list = new ArrayList<Department>();
		for (Department dept : departmentList) {
			if (dept.parentId == parentId) {
				list.add(dept);
			}
		}
		return list;
	}

	/**
	 * Checks whether any department has this parent without building the list that getSubDeptById
	 * builds.
	 */
	public static boolean getSubDeptContainId(long parentId) {
		for (Department dept : departmentList) {
			if (dept.parentId == parentId) {
				return true;
			}
		}
		return false;
	}
	
	public static void setDepartmentVisible() {
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				dept.isSelfShow = true;
				dept.isVisible = true;
			}
		}
	}

	public static List<Department> getVisibleSubDeptById(long parentId) {
		List<Department> list = new ArrayList<Department>();
		for (Department dept : departmentList) {
			if (dept.parentId == parentId&&dept.isVisible) {
				list.add(dept);
			}
		}
		return list;
	}

	/**
	 * Filters a copy of the key-0 list down to one domain. After each removal, i and count both
	 * step back so that the element shifted into slot i is checked next. For example, [a(x), b(y),
	 * c(x)] filtered for x removes b at i=1, then checks c at i=1.
	 */
	public static List<Person> getHeadPersonByDomainName(String domainName) {
		List<Person> persons = deptPersons.get(0l);
		List<Person> list;
		if (persons != null) {
			list = new ArrayList<Person>(persons);
			int count = list.size();
			for (int i = 0; i < count; i++) {
				if (!domainName.equals(list.get(i).domainName)) {
					list.remove(i);
					i--;
					count--;
				}
			}
		} else {
			list = new ArrayList<Person>();
		}
		return list;
	}
	/**
	 * Unlike setDepartmentVisible, this affects only the current account's domain, and it also
	 * hides every person through PersonCache.
	 */
	public static void setDepartmentInVisible() {
		String domainName = GlobalData.currentAccount.person.domainName;
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				if (dept.domainName.equals(domainName)) {
					dept.isSelfShow = false;
					dept.isVisible = false;
				}
			}
		}
		PersonCache.setAllPersonNotShow();
	}
	
	
	/**
	 * Called only from initData, inside its lock on departmentList, so it takes no lock of its
	 * own.
	 */
	private static void initSafeDepartment() {
		String domainName = GlobalData.currentAccount.getDomain();
		for (Department dept : departmentList) {
			if (dept.domainName.equals(domainName)
					&& dept.isSafeDept) {
				dept.setParentVisible();
				dept.setSubDeptVisible();
			}
		}
	}

	/**
	 * Id 0 ignores the key-0 list and returns only the current account's person. Other ids return
	 * a copy, so callers can iterate without locking, or an empty list when the key is missing.
	 */
	public static List<Person> getSubPersonByDeptId(long deptId) {
		List<Person> list = deptPersons.get(deptId);
		if (deptId == 0) {
			// the top level only lists the current account
			list = new ArrayList<Person>(1);
			list.add(GlobalData.currentAccount.person);
			return list;
		} else {
			if (list != null) {
				return new ArrayList<Person>(list);
			} else {
				return new ArrayList<Person>(0);
			}
		}
	}
	/**
	 * A person counts as online unless both the PC state and the mobile state are offline.
	 * Department counts go through addOnlineCount, and people under key 0 add to their domain's
	 * onlineCount. Key 0 is created by initDeptPerson, which must run first.
	 */
	public synchronized static void statOnlineCount() {
		int count = 0;
		for (Department dept : departmentList) {
			List<Person> list = deptPersons.get(dept.deptId);
			
			if (list != null) {
				count = 0;
				for (Person p : list) {
					if (p.pcState == Person.PERSON_OFFLINE && p.mobileState == Person.PERSON_OFFLINE)
						continue;
					count++;
				}
				dept.addOnlineCount(count);
			}
		}
		Domain d;
		for (Person p : deptPersons
				.get(0l)) {
			if (p.pcState == Person.PERSON_OFFLINE && p.mobileState == Person.PERSON_OFFLINE)
				continue;
			d = DomainGroupCache.getDomainByName(p.domainName);
			if (d != null)
				d.onlineCount++;
		}
	}
	public static void offline() {
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				dept.onlineCount = 0;
			}
		}
	}
	public static void resetAllCount() {
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				dept.allCount = 0;
			}
		}
	}
	/**
	 * Removes both the department and its person list, whereas removePermissionDeptById drops only
	 * the list and keeps the department.
	 */
	public static void removeDeptById(long deptId) {
		Department dept = getDeptById(deptId);
		if (dept != null)  {
			synchronized (departmentList) {
				departmentList.remove(dept);
			}
			synchronized (deptPersons) {
				deptPersons.remove(deptId);
			}
		}
	}
	
	public static void removePermissionDeptById(long deptId) {
		Department dept = getDeptById(deptId);
		if (dept != null)  {
			synchronized (deptPersons) {
				deptPersons.remove(deptId);
			}
		}
	}
	/**
	 * Ids [3, 7] build "3,7,", and the trailing comma is cut to give "3,7"; an empty list writes
	 * nothing.
	 */
	public static void updateDeptDelete(List<Long> deptIds) {
		String deptIdList = "";
		for (Long l : deptIds) {
			deptIdList += l + ",";
		}
		ZzyUtil.printMessage(" dept delete ids ..." + deptIdList);
		if (deptIdList.length() > 0) {
			new DepartmentDB().updatePersonDeleted(deptIdList.substring(0,
					deptIdList.length() - 1));
		}
	}

	/**
	 * Counts change only when the person was actually in the list, so a repeated call does not
	 * decrement twice. isSafeDeptShow is cleared whenever the list exists.
	 */
	public static void  removeDeptPerson(Person p) {
		boolean remove = false;
		synchronized (deptPersons) {
			List<Person> list = deptPersons.get(p.deptId);
			if (list != null) {
				remove = list.remove(p);
				p.isSafeDeptShow = false;
			}
		}
		if (remove) {
			Department dept = getDeptById(p.deptId);
			if (dept != null) {
				if (dept.isSelfShow) {
					dept.addAllCount(-1);
				}
			} else {
				Domain domain = DomainGroupCache.getDomainByName(p.domainName);
				if (domain != null && SystemSetting.getInstance().isShowAllDept()) {
					domain.allCount--;
				}
			}
		} 
	}
	/**
	 * Returns comma-separated ids of shown departments in the current account's domain, or "" when
	 * there are none.
	 */
	public static String getAllSafeDeptString() {
		StringBuffer sb = new StringBuffer();
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				if (dept.domainName.equals(GlobalData.currentAccount.person.domainName) && dept.isSelfShow) {
					sb.append(dept.deptId + ",");
				}
			}
		}
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1).toString() : "";
	}
	
	/**
	 * Unlike getAllSafeDeptString, this applies no domain filter.
	 */
	public static List<Long> getAllVisibleDeptIds() {
		List<Long> deptIds = new ArrayList<Long>();
		synchronized (departmentList) {
			for (Department dept : departmentList) {
				if (dept.isSelfShow) {
					deptIds.add(dept.deptId);
				}
			}
		}
		return deptIds;
	}
	
}
