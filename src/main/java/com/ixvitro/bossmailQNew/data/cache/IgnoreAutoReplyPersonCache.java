/*
 * A static set of person ids. Adds, removes, membership tests and clears all run under one shared
 * lock.
 */
package com.ixvitro.bossmailQNew.data.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * 该缓存作用:记录哪些资格人员不需要自己自动回复
 *
 */
public class IgnoreAutoReplyPersonCache {
	
	private static Set<Long> ignorePersonIds = new HashSet<Long>();

	/**
	 * A zero-length array used only as the monitor for the set.
	 */
	private static byte[] lock = new byte[0];
	
	public static void addIgnorePersonId(long personId) {
		synchronized (lock) {
			ignorePersonIds.add(personId);
		}
	}

	public static void removeIgnorePersonId(long personId) {
		synchronized (lock) {
			ignorePersonIds.remove(personId);
		}
	}

	public static boolean isInIgnorePersonIds(long personId) {
		synchronized (lock) {
			return ignorePersonIds.contains(personId);
		}
	}

	public static void clearIgnorePersonIds() {
		synchronized (lock) {
			ignorePersonIds.clear();
		}
	}
	
}
