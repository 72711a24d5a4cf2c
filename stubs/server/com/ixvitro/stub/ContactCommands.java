// Stands in for the contact side of the app's QServer: friends and friend requests (186/187,
// 188/189, 190/191, 192/193, pushes 199/201 and 165), custom groups (98/99, 100/101, 102/103,
// 104/105), work groups (131/132, 133/134, 142/143 inviting the members added with push 237,
// 231/232, 233/234 with push 238, 235/236 with pushes 239/242 and, on agreement, 144 to the members
// and 132 to the new one), the directory search 206/207 (by account, name or department) and
// per-member settings 204/205.
// State is kept per account in memory and requests and answers pass between accounts; an account
// without a session gets its pending notices when it next asks for its friends (186). The public
// methods let a test play another account through the same paths as that account's requests.
package com.ixvitro.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContactCommands {

	/** One custom group of an account (CustomGroupParser). */
	static final class CustomGroup {
		long sId;
		long clientTime;
		int state;
		long updateTime;
		long orderId;
		long chatId;
		String name;
		String members;
	}

	/** A friend request: from -> to, with the requester's grouping id. */
	static final class FriendRequest {
		long from;
		long to;
		long groupId;
		String remark;
	}

	private final QServer server;
	private final OrgData org;
	final GroupStore groups;
	/** owner -> friend -> { update time, grouping id } */
	private final Map<Long, Map<Long, long[]>> friends = new HashMap<Long, Map<Long, long[]>>();
	/** owner -> former friend -> time of deletion */
	private final Map<Long, Map<Long, Long>> unfriended = new HashMap<Long, Map<Long, Long>>();
	private final List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
	private final Map<Long, List<CustomGroup>> customGroups = new HashMap<Long, List<CustomGroup>>();
	/** Notices (cmd, body) for accounts that had no session when they were sent. */
	private final Map<Long, List<Object[]>> pending = new HashMap<Long, List<Object[]>>();
	private long nextCustomId = 7001;
	private long lastTime;

	ContactCommands(QServer server, OrgData org) {
		this.groups = server.groups.groups;
		this.server = server;
		this.org = org;
	}

	/** Registers the handlers in the server's dispatch table. */
	void register() {
		server.on(98, true, this::customCreate);
		server.on(100, true, this::customUpdate);
		server.on(102, true, this::customDelete);
		server.on(104, false, this::customList);
		server.on(133, false, this::groupCreate);
		server.on(142, true, this::groupAddMembers);
		server.on(186, false, this::friendList);
		server.on(188, false, this::friendAdd);
		server.on(190, false, this::friendReply);
		server.on(192, false, this::friendDelete);
		server.on(204, false, this::memberConf);
		server.on(206, false, this::find);
		server.on(231, false, this::groupQuery);
		server.on(233, false, this::groupJoin);
		server.on(235, false, this::groupJoinReply);
	}

	/** A time in seconds that grows with every change, so incremental requests see each one. */
	private long now() {
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis() / 1000);
		return lastTime;
	}

	// ---------------------------------------------------------------- delivery

	/** Pushes a plain message to every session of the person, or keeps it for later. */
	private void notice(long personId, int cmd, byte[] body) {
		List<Session> l = server.sessionsOf(personId);
		if (l.isEmpty()) {
			List<Object[]> p = pending.get(personId);
			if (p == null) {
				p = new ArrayList<Object[]>();
				pending.put(personId, p);
			}
			p.add(new Object[] { cmd, body, false });
		}
		for (Session t : l) {
			server.push(t, cmd, body);
		}
	}

	private void noticePacket(long personId, int cmd, byte[] body) {
		for (Session t : server.sessionsOf(personId)) {
			server.pushPacket(t, cmd, body);
		}
	}

	private static Wire.Out withSid() {
		long sid = UdpServer.nextSid();
		return new Wire.Out().u32(sid >>> 32).u32(sid & 0xFFFFFFFFL);
	}

	private String nameOf(long id) {
		OrgData.Person p = org.byId(id);
		return p == null ? "" : p.name;
	}

	// ---------------------------------------------------------------- friends

	private Map<Long, long[]> friendsOf(long owner) {
		Map<Long, long[]> m = friends.get(owner);
		if (m == null) {
			m = new LinkedHashMap<Long, long[]>();
			friends.put(owner, m);
		}
		return m;
	}

	private Map<Long, Long> unfriendedOf(long owner) {
		Map<Long, Long> m = unfriended.get(owner);
		if (m == null) {
			m = new LinkedHashMap<Long, Long>();
			unfriended.put(owner, m);
		}
		return m;
	}

	/** 187: friends changed after the given time (id, time, grouping), then the removed ones; then held notices. */
	private void friendList(Session s, UdpServer.Request r) {
		long since = r.body().u32();
		long me = s.person.id;
		Wire.Out o = new Wire.Out();
		List<Map.Entry<Long, long[]>> added = new ArrayList<Map.Entry<Long, long[]>>();
		for (Map.Entry<Long, long[]> e : friendsOf(me).entrySet()) {
			if (e.getValue()[0] > since) {
				added.add(e);
			}
		}
		o.u32(added.size());
		for (Map.Entry<Long, long[]> e : added) {
			o.u32(e.getKey()).u32(e.getValue()[0]).u32(e.getValue()[1]);
		}
		List<Map.Entry<Long, Long>> removed = new ArrayList<Map.Entry<Long, Long>>();
		for (Map.Entry<Long, Long> e : unfriendedOf(me).entrySet()) {
			if (e.getValue() > since) {
				removed.add(e);
			}
		}
		o.u32(removed.size());
		for (Map.Entry<Long, Long> e : removed) {
			o.u32(e.getKey()).u32(e.getValue());
		}
		server.pushPacket(s, 187, o.toBytes());
		List<Object[]> held = pending.remove(me);
		if (held != null) {
			for (Object[] n : held) {
				server.push(s, (Integer) n[0], (byte[]) n[1]);
			}
		}
	}

	/** 188 (transId, friend, grouping, remark[194]) -> 189, and 199 to the person asked. */
	private void friendAdd(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long to = in.u32();
		long groupId = in.u32();
		String remark = in.fixed(194);
		int state = requestFriend(s.person.id, to, groupId, remark);
		server.push(s, 189, new Wire.Out().u32(transId).u32(to).u32(groupId).u16(0).u16(state).u32(now()).toBytes());
	}

	/** Returns the 189 state: 1 sent and waiting for an answer, 2 no such person, 4 already friends. */
	private int requestFriend(long from, long to, long groupId, String remark) {
		OrgData.Person p = org.byId(to);
		if (p == null || p.isDeleted()) {
			return 2;
		}
		if (friendsOf(from).containsKey(to)) {
			return 4;
		}
		FriendRequest q = new FriendRequest();
		q.from = from;
		q.to = to;
		q.groupId = groupId;
		q.remark = remark;
		friendRequests.add(q);
		// 199: the requester, the grouping, state 1 = asks to be added, remark, time
		notice(to, 199, withSid().u32(from).u32(0).u16(1).fixed(remark, 194).u32(now()).toBytes());
		server.log(nameOf(from) + " asks " + nameOf(to) + " to be friends");
		return 1;
	}

	/** 190 (transId, applicant, grouping1, grouping2, state, remark[194]) -> 191, and 201 to the applicant. */
	private void friendReply(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long applicant = in.u32();
		long groupId = in.u32();
		in.u32();
		int reply = in.u16();
		long time = answerFriend(s.person.id, applicant, reply, groupId);
		server.push(s, 191, new Wire.Out().u32(transId).u32(applicant).u32(groupId).u16(reply).u16(time < 0 ? 1 : 0)
				.u32(Math.max(time, 0)).toBytes());
	}

	/**
	 * The answer of "me" to the applicant's request (0 agree and add, 1 agree, other reject): makes
	 * both friends when agreed and tells the applicant with 201. Returns the time, or -1 when no
	 * request is waiting.
	 */
	private long answerFriend(long me, long applicant, int reply, long myGroupId) {
		FriendRequest q = null;
		for (FriendRequest x : friendRequests) {
			if (x.from == applicant && x.to == me) {
				q = x;
			}
		}
		if (q == null) {
			return -1;
		}
		friendRequests.remove(q);
		long time = now();
		if (reply == 0 || reply == 1) {
			friendsOf(me).put(applicant, new long[] { time, myGroupId });
			friendsOf(applicant).put(me, new long[] { time, q.groupId });
			unfriendedOf(me).remove(applicant);
			unfriendedOf(applicant).remove(me);
		}
		notice(applicant, 201, withSid().u32(me).u32(q.groupId).u16(reply).fixed("", 194).u32(time).toBytes());
		server.log(nameOf(me) + " answers " + nameOf(applicant) + ": " + reply);
		return time;
	}

	/** 192 (transId, friend, delete_self) -> 193; the former friend is told to sync its friends (165 type 3). */
	private void friendDelete(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long other = in.u32();
		long me = s.person.id;
		long time = now();
		int state = friendsOf(me).remove(other) == null ? 1 : 0;
		friendsOf(other).remove(me);
		unfriendedOf(me).put(other, time);
		unfriendedOf(other).put(me, time);
		server.push(s, 193, new Wire.Out().u32(transId).u32(other).u16(state).u16(0).u32(time).toBytes());
		for (Session t : server.sessionsOf(other)) {
			server.push(t, 165, new Wire.Out().u16(3).u32(time).toBytes());
		}
	}

	// ---------------------------------------------------------------- custom groups

	private List<CustomGroup> customOf(long owner) {
		List<CustomGroup> l = customGroups.get(owner);
		if (l == null) {
			l = new ArrayList<CustomGroup>();
			customGroups.put(owner, l);
		}
		return l;
	}

	private CustomGroup custom(long owner, long sId) {
		for (CustomGroup g : customOf(owner)) {
			if (g.sId == sId) {
				return g;
			}
		}
		return null;
	}

	/** 105: groups changed after the time: sId, clientTime, state, time, and when normal orderId, chatId, name, members. */
	private void customList(Session s, UdpServer.Request r) {
		long since = r.body().u32();
		List<CustomGroup> l = new ArrayList<CustomGroup>();
		for (CustomGroup g : customOf(s.person.id)) {
			if (g.updateTime > since) {
				l.add(g);
			}
		}
		Wire.Out o = new Wire.Out().u32(l.size());
		for (CustomGroup g : l) {
			o.u32(g.sId).u32(g.clientTime).u16(g.state).u32(g.updateTime);
			if (g.state == 0) {
				o.u32(g.orderId).u32(g.chatId).str0(g.name).str0(g.members);
			}
		}
		server.pushPacket(s, 105, o.toBytes());
	}

	/** Reads one group of 98/100/102: clientTime, sId, chatId, then (when present) orderId, name, members. */
	private static CustomGroup readCustom(Wire.In in) {
		CustomGroup g = new CustomGroup();
		g.clientTime = in.u32();
		g.sId = in.u32();
		g.chatId = in.u32();
		if (in.remaining() > 0) {
			g.orderId = in.u32();
			g.name = in.str0();
			g.members = in.str0();
		}
		return g;
	}

	/** 98 -> 99 (transId, client id, sId, state 0, time) per group. */
	private void customCreate(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long count = in.u32();
		for (long i = 0; i < count; i++) {
			CustomGroup g = readCustom(in);
			g.sId = nextCustomId++;
			g.updateTime = now();
			customOf(s.person.id).add(g);
			server.push(s, 99, new Wire.Out().u32(transId).u32(g.clientTime).u32(g.sId).u16(0).u32(g.updateTime).toBytes());
			server.log(s.person.account + " creates custom group " + g.name + " [" + g.members + "]");
		}
	}

	/** 100 -> 101 (transId, state, time): a new name, members and order, or only a chat id. */
	private void customUpdate(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long count = in.u32();
		long state = 0;
		long time = now();
		for (long i = 0; i < count; i++) {
			CustomGroup u = readCustom(in);
			CustomGroup g = custom(s.person.id, u.sId);
			if (g == null || g.state != 0) {
				state = 1;
				continue;
			}
			g.chatId = u.chatId;
			if (u.name != null) {
				g.orderId = u.orderId;
				g.name = u.name;
				g.members = u.members;
			}
			g.updateTime = time;
		}
		server.push(s, 101, new Wire.Out().u32(transId).u32(state).u32(time).toBytes());
	}

	/** 102 -> 103 (transId, state, time). */
	private void customDelete(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long count = in.u32();
		long state = 0;
		long time = now();
		for (long i = 0; i < count; i++) {
			CustomGroup g = custom(s.person.id, readCustom(in).sId);
			if (g == null) {
				state = 1;
			} else {
				g.state = 1;
				g.updateTime = time;
			}
		}
		server.push(s, 103, new Wire.Out().u32(transId).u32(state).u32(time).toBytes());
	}

	// ---------------------------------------------------------------- work groups

	/** One group of 132 (GroupParser): sId, state 1, time, name, synopsis, check mode, host, admins, members. */
	private static void writeGroup(Wire.Out o, GroupStore.Group g) {
		byte[] name = Wire.utf8(g.name);
		byte[] synopsis = Wire.utf8(g.remark);
		o.u32(g.id).u16(1).u32(g.updated).u32(name.length).bytes(name).u32(synopsis.length).bytes(synopsis);
		o.u16(g.checkMode).u16(0).u32(g.host).u32(g.admins.size());
		for (long a : g.admins) {
			o.u32(a);
		}
		o.u32(g.members.size());
		for (long m : g.members) {
			o.u32(m);
		}
	}

	private static byte[] groupList(List<GroupStore.Group> l) {
		Wire.Out o = new Wire.Out().u32(l.size());
		for (GroupStore.Group g : l) {
			writeGroup(o, g);
		}
		return o.toBytes();
	}

	/** 131 (time, count, ids) -> 132: the user's groups, and the listed ones the user has left. */
	private void groupList(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		in.u32();
		long count = in.u32();
		List<GroupStore.Group> l = groups.groupsFor(s.person.id, java.util.Collections.<Long>emptyList());
		for (long i = 0; i < count; i++) {
			GroupStore.Group g = groups.group(in.u32());
			if (g != null && !l.contains(g)) {
				l.add(g);
			}
		}
		server.pushPacket(s, 132, groupList(l));
	}

	/** 133 (transId, validateType, name[61], synopsis[770]) -> 134 (transId, sid, state 0, 0, time). */
	private void groupCreate(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		int checkMode = in.u16();
		String name = in.fixed(61);
		String synopsis = in.fixed(Math.min(770, in.remaining()));
		GroupStore.Group g = groups.create(s.person.id, name, synopsis, checkMode, now());
		server.push(s, 134, new Wire.Out().u32(transId).u32(g.id).u16(0).u16(0).u32(g.updated).toBytes());
		server.log(s.person.account + " creates group " + g.id + " " + name);
	}

	/**
	 * 142 (transId, sid, count, ids) -> 143 (the app says "application sent"); each one not yet a member
	 * is invited (237) and joins when it agrees (235).
	 */
	private void groupAddMembers(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long sid = in.u32();
		long count = in.u32();
		List<Long> ids = new ArrayList<Long>();
		for (long i = 0; i < count; i++) {
			ids.add(in.u32());
		}
		GroupStore.Group g = groups.group(sid);
		if (g == null || !g.members.contains(s.person.id)) {
			server.push(s, 143, new Wire.Out().u32(transId).u32(sid).u16(1).u16(0).u32(now()).toBytes());
			return;
		}
		long time = now();
		server.push(s, 143, new Wire.Out().u32(transId).u32(sid).u16(0).u16(0).u32(time).toBytes());
		for (long id : ids) {
			if (!g.members.contains(id)) {
				invite(s.person.id, g, id);
			}
		}
	}

	private void addMembers(GroupStore.Group g, List<Long> ids, long time) {
		List<Long> before = new ArrayList<Long>(g.members);
		g.members.addAll(ids);
		g.updated = time;
		Wire.Out o = new Wire.Out().u32(time).u32(0).u32(0).u32(g.id).u32(ids.size());
		for (long id : ids) {
			o.u32(id);
		}
		byte[] added = o.toBytes();
		for (long m : before) {
			noticePacket(m, 144, added);
		}
		List<GroupStore.Group> one = new ArrayList<GroupStore.Group>();
		one.add(g);
		for (long id : ids) {
			noticePacket(id, 132, groupList(one));
		}
	}

	/** 231 (transId, sid, caseSensitive, name[61]) -> 232: transId, count, QueryGroup entries. */
	private void groupQuery(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long sid = in.u32();
		in.u16();
		String name = in.fixed(61).toLowerCase();
		List<GroupStore.Group> l = new ArrayList<GroupStore.Group>();
		for (GroupStore.Group g : new ArrayList<GroupStore.Group>(groups.groups.values())) {
			if (g.id == sid || (name.length() > 0 && g.name.toLowerCase().contains(name))) {
				l.add(g);
			}
		}
		Wire.Out o = new Wire.Out().u32(transId).u32(l.size());
		for (GroupStore.Group g : l) {
			byte[] n = Wire.utf8(g.name);
			byte[] syn = Wire.utf8(g.remark);
			byte[] host = Wire.utf8(nameOf(g.host));
			o.u32(g.id).u32(n.length).bytes(n).u32(syn.length).bytes(syn).u16(g.checkMode).u32(g.host).u32(host.length).bytes(host);
		}
		server.pushPacket(s, 232, o.toBytes());
	}

	/** 233 (transId, group, remark[193]) -> 234 (transId, reqId, sid, state 6 = waiting, time); 238 to the host. */
	private void groupJoin(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long sid = in.u32();
		String remark = in.fixed(Math.min(193, in.remaining()));
		GroupStore.Group g = groups.group(sid);
		if (g == null) {
			server.push(s, 234, new Wire.Out().u32(transId).u32(0).u32(sid).u16(1).u32(now()).toBytes());
			return;
		}
		GroupStore.JoinRequest q = groups.request(sid, s.person.id, remark);
		server.push(s, 234, new Wire.Out().u32(transId).u32(q.id).u32(sid).u16(6).u32(now()).toBytes());
		notice(g.host, 238, withSid().u32(s.person.id).u32(sid).u32(q.id).fixed(s.person.name, 257).fixed(remark, 193)
				.toBytes());
	}

	/**
	 * 235 (transId, reqId, state: 0 agree, 1 reject) -> 236; 239 to the requester (or the inviter, for an
	 * invitation), and on agreement the group and, for a join request, 242.
	 */
	private void groupJoinReply(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long reqId = in.u32();
		int reply = in.u16();
		GroupStore.JoinRequest q = groups.requests.get(reqId);
		long time = now();
		int state = answerJoin(s.person.id, reqId, reply, time);
		server.push(s, 236, new Wire.Out().u32(transId).u32(reqId).u32(q == null ? 0 : q.groupId).u16(reply).u16(state)
				.u32(time).toBytes());
	}

	/**
	 * The host's answer to a join request, or the invited person's to an invitation (0 agree, 1 reject);
	 * returns the 236 state (0 done, 2 no such request).
	 */
	private int answerJoin(long host, long reqId, int reply, long time) {
		GroupStore.JoinRequest q = groups.requests.remove(reqId);
		GroupStore.Group g = q == null ? null : groups.group(q.groupId);
		if (g == null) {
			return 2;
		}
		notice(q.inviter != 0 ? q.inviter : q.requester, 239, withSid().u32(g.id).u32(reqId).u32(host).u16(reply == 0 ? 0 : 1)
				.fixed(nameOf(host), 257).toBytes());
		if (reply == 0) {
			List<Long> ids = new ArrayList<Long>();
			ids.add(q.requester);
			addMembers(g, ids, time);
			if (q.inviter == 0) {
				notice(q.requester, 242, withSid().u32(q.requester).u32(g.id).u32(reqId).fixed(nameOf(host), 257).toBytes());
			}
		}
		server.log(nameOf(host) + " answers the join request " + reqId + ": " + reply);
		return 0;
	}

	// ---------------------------------------------------------------- directory

	/** 204 (count, member ids) -> 205: sid, count 0 (no member has settings of its own). */
	private void memberConf(Session s, UdpServer.Request r) {
		server.pushPacket(s, 205, new Wire.Out().u32(0).u32(0).toBytes());
	}

	/**
	 * 206 (mailbox[260], name[256], dept[256], match type, type, type2, per page, page, ...) -> 207:
	 * the persons whose account is the mailbox, or whose name or account holds the name, or whose
	 * department's name is dept (match type 0; else holds it), one page.
	 */
	private void find(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		String mailbox = in.fixed(260).toLowerCase();
		String key = in.fixed(256).toLowerCase();
		String deptName = in.fixed(256).toLowerCase();
		long match = in.u32();
		in.u32();
		in.u32();
		long perPage = in.u32();
		long page = in.u32();
		List<OrgData.Person> hits = new ArrayList<OrgData.Person>();
		for (OrgData.Person p : org.persons.values()) {
			if (p.isDeleted()) {
				continue;
			}
			OrgData.Dept d = org.depts.get(p.dept);
			String inDept = d == null ? "" : d.name.toLowerCase();
			if ((mailbox.length() > 0 && p.account.equals(mailbox))
					|| (key.length() > 0 && (p.name.toLowerCase().contains(key) || p.account.contains(key)))
					|| (deptName.length() > 0 && (match == 0 ? inDept.equals(deptName) : inDept.contains(deptName)))) {
				hits.add(p);
			}
		}
		int from = (int) Math.min(hits.size(), Math.max(0, (page - 1) * perPage));
		int to = (int) Math.min(hits.size(), from + Math.max(perPage, 0));
		Wire.Out o = new Wire.Out().u32(1).str0(org.domain).u32(to - from);
		for (OrgData.Person p : hits.subList(from, to)) {
			String id = Long.toString(p.id);
			String dept = Long.toString(p.dept);
			o.str0(id).str0(dept).str0(id).str0(dept).str0("2").str0(p.account).str0(p.name).str0(p.remark).str0(p.avatar)
					.str0(p.sex).str0(p.post).str0(p.email).str0(p.address).str0(p.mobile).str0(p.tel).str0(p.country)
					.str0(p.province).str0(p.city).str0(p.description).str0(Long.toString(p.updated)).str0("").str0("")
					.str0("");
		}
		server.pushPacket(s, 207, o.toBytes());
	}

	// ---------------------------------------------------------------- API: another account's actions

	private long id(String account) {
		OrgData.Person p = org.byAccount(account);
		if (p == null) {
			throw new IllegalArgumentException("no account " + account);
		}
		return p.id;
	}

	/** The account asks another to be friends, as its 188 would. Returns the 189 state. */
	public int requestFriend(String from, String to, String remark) {
		synchronized (server) {
			return requestFriend(id(from), id(to), 0, remark);
		}
	}

	/** The account answers a friend request (0 agree and add, 1 agree, 2 reject), as its 190 would. */
	public boolean answerFriend(String account, String applicant, int reply) {
		synchronized (server) {
			return answerFriend(id(account), id(applicant), reply, 0) >= 0;
		}
	}

	public boolean areFriends(String a, String b) {
		synchronized (server) {
			return friendsOf(id(a)).containsKey(id(b)) && friendsOf(id(b)).containsKey(id(a));
		}
	}

	/** The account creates a work group, as its 133 would; returns the group id. */
	public long createGroup(String host, String name) {
		synchronized (server) {
			return groups.create(id(host), name, "", 1, now()).id;
		}
	}

	/** Names of the work groups the account is a member of, each with its member ids: "name:1001,1002". */
	public List<String> groupsOf(String account) {
		synchronized (server) {
			List<String> l = new ArrayList<String>();
			for (GroupStore.Group g : groups.groupsFor(id(account), java.util.Collections.<Long>emptyList())) {
				StringBuilder sb = new StringBuilder(g.name).append(':');
				for (long m : g.members) {
					sb.append(sb.charAt(sb.length() - 1) == ':' ? "" : ",").append(m);
				}
				l.add(sb.toString());
			}
			return l;
		}
	}

	/** The ids of the join requests waiting for the host of the group. */
	public List<Long> joinRequests(long groupId) {
		synchronized (server) {
			List<Long> l = new ArrayList<Long>();
			for (GroupStore.JoinRequest q : groups.requests.values()) {
				if (q.groupId == groupId) {
					l.add(q.id);
				}
			}
			return l;
		}
	}

	/** The host answers a join request (0 agree, 1 reject), as its 235 would. */
	public boolean answerJoin(String host, long reqId, int reply) {
		synchronized (server) {
			return answerJoin(id(host), reqId, reply, now()) == 0;
		}
	}

	/**
	 * A member invites the account into the work group: 237 (reqId, group, host, inviter, inviter's name,
	 * group name, synopsis) to the invited account, who answers with 235. Returns the request id.
	 */
	public long inviteToGroup(String inviter, long groupId, String account) {
		synchronized (server) {
			return invite(id(inviter), groups.group(groupId), id(account));
		}
	}

	private long invite(long inviter, GroupStore.Group g, long invited) {
		GroupStore.JoinRequest q = groups.request(g.id, invited, "");
		q.inviter = inviter;
		notice(q.requester, 237, withSid().u32(q.id).u32(g.id).u32(g.host).u32(q.inviter).fixed(nameOf(q.inviter), 257)
				.fixed(g.name, 61).fixed(g.remark, 193).toBytes());
		server.log(nameOf(inviter) + " invites " + nameOf(invited) + " into group " + g.id + " " + g.name);
		return q.id;
	}

	/** The account makes a custom group of the given accounts, as its 98 would; returns the group's id. */
	public long createCustomGroup(String account, String name, String... members) {
		synchronized (server) {
			CustomGroup g = new CustomGroup();
			StringBuilder sb = new StringBuilder();
			for (String m : members) {
				sb.append(sb.length() == 0 ? "" : ",").append(id(m));
			}
			g.sId = nextCustomId++;
			g.clientTime = now();
			g.updateTime = g.clientTime;
			g.name = name;
			g.members = sb.toString();
			customOf(id(account)).add(g);
			return g.sId;
		}
	}

	/** The account's custom groups (not deleted): "name:members". */
	public List<String> customGroupsOf(String account) {
		synchronized (server) {
			List<String> l = new ArrayList<String>();
			for (CustomGroup g : customOf(id(account))) {
				if (g.state == 0) {
					l.add(g.name + ":" + g.members);
				}
			}
			return l;
		}
	}
}
