// Stands in for the work-group ("群") store of the app's QServer: each group's id, name, synopsis,
// check mode, host, admins, members and update time, and the pending join requests. Kept in memory.
package com.ixvitro.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GroupStore {

	static final class Group {
		long id;
		String name;
		String synopsis;
		int checkMode;
		long host;
		final Set<Long> admins = new LinkedHashSet<Long>();
		final Set<Long> members = new LinkedHashSet<Long>();
		long updateTime;
	}

	/** A request to join a group, waiting for the host's answer. */
	static final class JoinRequest {
		long id;
		long groupId;
		long requester;
		String remark;
	}

	private long nextGroupId = 5001;
	private long nextRequestId = 1;
	final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	final Map<Long, JoinRequest> requests = new LinkedHashMap<Long, JoinRequest>();

	synchronized Group create(long host, String name, String synopsis, int checkMode, long time) {
		Group g = new Group();
		g.id = nextGroupId++;
		g.name = name;
		g.synopsis = synopsis;
		g.checkMode = checkMode;
		g.host = host;
		g.members.add(host);
		g.updateTime = time;
		groups.put(g.id, g);
		return g;
	}

	synchronized Group get(long id) {
		return groups.get(id);
	}

	/** The groups the person is a member of. */
	synchronized List<Group> of(long personId) {
		List<Group> l = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.members.contains(personId)) {
				l.add(g);
			}
		}
		return l;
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
}
