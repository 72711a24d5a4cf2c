/*
 * Records the ids of departments and persons marked as separated. Each set is guarded by locking
 * on itself, so other code can test any id.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.data.entity.Department;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @说明 缓存已删除部门和人员的id
 *
 */
public class SeperatedInfoCache {

	private static Set<Long> seperatedDepts = new HashSet<Long>();

	private static Set<Long> seperatedPersons = new HashSet<Long>();
	
	public static void addSeperatedDepts(long deptId) {
		synchronized (seperatedDepts) {
			seperatedDepts.add(deptId);
			// Sub-departments come from DepartmentCache. If the department is not cached, only its
			// own id is recorded.
			Department dept = DepartmentCache.getDeptById(deptId);
			if(dept != null){
				List<Department> allSubDepts = new ArrayList<Department>();
				dept.getAllSubDeptByDeptId(allSubDepts);
				for(Department subDept : allSubDepts){
					seperatedDepts.add(subDept.deptId);
				}
			}
		}
	}
	
	public static void addSeperatedPersons(long personId) {
		synchronized (seperatedPersons) {
			seperatedPersons.add(personId);
		}
	}
	
	public static boolean isDeletedPerson(long personId) {
		synchronized (seperatedPersons) {
			return seperatedPersons.contains(personId);
		}
	}
	
	public static void clearDeletedPerson() {
		synchronized (seperatedPersons) {
			seperatedPersons.clear();
		}
	}
	
	public static boolean isDeletedDept(long deptId) {
		synchronized (seperatedDepts) {
			return seperatedDepts.contains(deptId);
		}
	}

	public static void clearDeletedDept() {
		synchronized (seperatedDepts) {
			seperatedDepts.clear();
		}
	}
	
	/**
	 * Both getters return the live sets, not copies, and they do not take the locks.
	 */
	public static Set<Long> getSeperatedDepts() {
		return seperatedDepts;
	}
	
	public static Set<Long> getSeperatedPersons() {
		return seperatedPersons;
	}
}
