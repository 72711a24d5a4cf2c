/*
 * A static set of person ids. Adds, removes, membership tests and clears all run under one shared
 * lock object.
 */
package com.ixvitro.bossmailQNew.data.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * @说明 缓存下载头像的人员id
 *
 */
public class PersonHeadPicDownCache {
	
	private static Set<Long> personIds = new HashSet<Long>();

	/**
	 * Holds no data; it serves only as the monitor.
	 */
	private static byte[] lock = new byte[0];
	
	public static void addPersonId(long personId) {
		synchronized (lock) {
			personIds.add(personId);
		}
	}

	public static void removePersonId(long personId) {
		synchronized (lock) {
			personIds.remove(personId);
		}
	}

	public static boolean isInPersonIds(long personId) {
		synchronized (lock) {
			return personIds.contains(personId);
		}
	}

	public static void clearPersonIds() {
		synchronized (lock) {
			personIds.clear();
		}
	}
	
}
