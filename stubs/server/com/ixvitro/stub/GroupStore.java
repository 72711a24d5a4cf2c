// Stands in for the group store of the app's QServer: work groups ("群") with their name, synopsis,
// host, admins, members and state (1 normal, 2 dissolved), and the multi-person chats (temporary
// discussion groups, keyed by create id and chat id) with their current members, and the pending
// requests to join a group and invitations into one. Kept in memory.
package com.ixvitro.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GroupStore {

	static final class Group {
		long id;
		String name = "";
		String remark = "";
		int checkMode = 1;
		long host;
		final Set<Long> admins = new LinkedHashSet<Long>();
		final Set<Long> members = new LinkedHashSet<Long>();
		/** 1 normal, 2 dissolved. */
		int state = 1;
		long updated;
	}

	/** A request to join a group, waiting for the host's answer. */
	static final class JoinRequest {
		long id;
		long groupId;
		long requester;
		String remark;
		/** Who invited the requester (0: the requester asked to join). */
		long inviter;
	}

	final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	final Map<Long, JoinRequest> requests = new LinkedHashMap<Long, JoinRequest>();
	private long nextRequestId = 1;
	private final Map<String, Set<Long>> multiChats = new LinkedHashMap<String, Set<Long>>();
	private long nextGroupId = 5001;

	synchronized Group create(long host, String name, Collection<Long> members) {
		Group g = new Group();
		g.id = nextGroupId++;
		g.name = name;
		g.host = host;
		g.members.add(host);
		g.members.addAll(members);
		g.updated = System.currentTimeMillis() / 1000;
		groups.put(g.id, g);
		return g;
	}

	/** A group made by its host from the app (133): no members but the host yet. */
	synchronized Group create(long host, String name, String remark, int checkMode, long time) {
		Group g = create(host, name, Collections.<Long>emptyList());
		g.remark = remark;
		g.checkMode = checkMode;
		g.updated = time;
		return g;
	}

	synchronized JoinRequest request(long groupId, long requester, String remark) {
		JoinRequest r = new JoinRequest();
		r.id = nextRequestId++;
		r.groupId = groupId;
		r.requester = requester;
		r.remark = remark;
		requests.put(r.id, r);
		return r;
	}

	synchronized Group group(long id) {
		return groups.get(id);
	}

	/** The groups the person is a member of, and those of the given ids it is no longer in. */
	synchronized List<Group> groupsFor(long personId, Collection<Long> known) {
		List<Group> r = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.members.contains(personId) || known.contains(g.id)) {
				r.add(g);
			}
		}
		return r;
	}

	private static String key(long createId, long chatId) {
		return createId + "/" + chatId;
	}

	/** The members of a multi-person chat (empty if the server has not seen it). */
	synchronized Set<Long> multiChat(long createId, long chatId) {
		Set<Long> m = multiChats.get(key(createId, chatId));
		if (m == null) {
			m = new LinkedHashSet<Long>();
			multiChats.put(key(createId, chatId), m);
		}
		return m;
	}

	/** The create id and chat id of the newest multi-person chat the person is in, or null. */
	synchronized long[] lastMultiChat(long personId) {
		long[] r = null;
		for (Map.Entry<String, Set<Long>> e : multiChats.entrySet()) {
			if (e.getValue().contains(personId)) {
				String[] k = e.getKey().split("/");
				r = new long[] { Long.parseLong(k[0]), Long.parseLong(k[1]) };
			}
		}
		return r;
	}
}
