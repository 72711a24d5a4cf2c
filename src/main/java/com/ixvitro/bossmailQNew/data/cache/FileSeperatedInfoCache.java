/*
 * Two static id sets mark departments and people as separated. Adding a department also marks
 * every subdepartment that getAllSubDeptByDeptId collects into the list. Each query and clear
 * method locks its set, but the getters hand out the live sets.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.data.entity.Department;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileSeperatedInfoCache {
	private static Set<Long> seperatedDepts_file = new HashSet<Long>();
	private static Set<Long> seperatedPersons_file = new HashSet<Long>();
	
	/**
	 * When the department is not cached, only the given id is recorded.
	 */
	public static void addSeperatedDepts(long deptId) {
		synchronized (seperatedDepts_file) {
			seperatedDepts_file.add(deptId);
			Department dept = DepartmentCache.getDeptById(deptId);
			if (dept != null) {
				List<Department> list = new ArrayList<Department>();
				dept.getAllSubDeptByDeptId(list);
				for (Department d : list) {
					seperatedDepts_file.add(d.deptId);
				}
			}
		}
	}
	public static void addSeperatedPersons(long id) {
		synchronized (seperatedPersons_file) {
			seperatedPersons_file.add(id);
		}
	}
	/**
	 * Reads the same set that addSeperatedPersons fills, despite the "deleted" name.
	 */
	public static boolean isDeletedPerson(long personId) {
		synchronized (seperatedPersons_file) {
			return seperatedPersons_file.contains(personId);
		}
	}
	public static void clearDeletedPerson() {
		synchronized (seperatedPersons_file) {
			seperatedPersons_file.clear();
		}
	}
	public static boolean isDeletedDept(long deptId) {
		synchronized (seperatedDepts_file) {
			return seperatedDepts_file.contains(deptId);
		}
	}
	public static void clearDeletedDept() {
		synchronized (seperatedDepts_file) {
			seperatedDepts_file.clear();
		}
	}
	public static Set<Long> getSeperatedDepts() {
		return seperatedDepts_file;
	}
	public static Set<Long> getSeperatedPersons() {
		return seperatedPersons_file;
	}
	
}
