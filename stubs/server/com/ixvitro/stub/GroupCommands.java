// Stands in for the group side of the app's QServer: multi-person chats (add 21 and quit 23, fanned
// out to the members), work groups (list 131 -> 132, edit 136 -> 137 + 138, dissolve 139 -> 140 +
// 141, remove or leave 145 -> 146 + 147 (adding members: ContactCommands); group chat bodies of type 5
// go to every member), do-not-disturb (166 -> 167, with sync notice 165 to the user's other
// sessions) and location messages (245, relayed to the receivers). Members that are not logged in
// get the notices through the message sync. The public methods act as another user through the
// same paths, for tests.
package com.ixvitro.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GroupCommands {

	private final QServer q;
	final GroupStore groups = new GroupStore();

	GroupCommands(QServer q) {
		this.q = q;
	}

	void register() {
		q.onSid(21, true, this::multiAdd);
		q.on(23, false, this::multiQuit);
		q.on(131, true, this::groupList);
		q.on(136, false, this::groupUpdate);
		q.on(139, false, this::groupDelete);
		q.on(145, true, this::groupRemoveMembers);
		q.on(166, false, this::noHint);
		q.onSid(245, true, this::location);
	}

	// ---------------------------------------------------------------- chat bodies (called by QServer.chat)

	/** Remembers the members of a multi-person chat and adds a group's members to the receivers. */
	void onChat(int type, long sender, long createId, long chatId, Collection<Long> ids, Set<Long> receivers) {
		if (type == 2) {
			Set<Long> m = groups.multiChat(createId, chatId);
			m.add(sender);
			m.addAll(ids);
		} else if (type == 5 && !ids.isEmpty()) {
			GroupStore.Group g = groups.group(ids.iterator().next());
			if (g != null && g.state == 1 && g.members.contains(sender)) {
				for (long id : g.members) {
					if (id != sender) {
						receivers.add(id);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- multi-person chats

	/** 21 (createId, chatId, partnerCount, partners, addCount, adds): pushed as 21 to old and new members. */
	private void multiAdd(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long createId = in.u32();
		long chatId = in.u32();
		List<Long> partners = ids(in);
		List<Long> adds = ids(in);
		Set<Long> members = groups.multiChat(createId, chatId);
		members.addAll(partners);
		members.add(s.person.id);
		byte[] body = new byte[r.end - r.bodyOffset];
		System.arraycopy(r.data, r.bodyOffset, body, 0, body.length);
		Set<Long> to = new LinkedHashSet<Long>(members);
		to.addAll(adds);
		members.addAll(adds);
		for (long id : to) {
			ChatStore.Entry e = q.store.add(id, 6, createId, chatId, id == s.person.id ? r.sid : 0, UdpServer.nextSid(),
					id == s.person.id, r.sidTime, body);
			for (Session t : q.sessionsOf(id)) {
				if (t != s) {
					q.pushPacket(t, 21, new Wire.Out().sid(e.recvSid).u32(e.sendTime).bytes(body).toBytes());
				}
			}
		}
	}

	/** 23 (createId, chatId, partnerCount, partners): pushed as 23 (sid, time, createId, chatId, exitId) to all. */
	private void multiQuit(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long createId = in.u32();
		long chatId = in.u32();
		List<Long> partners = ids(in);
		Set<Long> members = groups.multiChat(createId, chatId);
		members.addAll(partners);
		Set<Long> to = new LinkedHashSet<Long>(members);
		to.add(s.person.id);
		members.remove(s.person.id);
		long time = System.currentTimeMillis() / 1000;
		q.log(s.person.account + " quits multi chat " + createId + "/" + chatId + ", told " + to);
		for (long id : to) {
			long sid = UdpServer.nextSid();
			byte[] body = new Wire.Out().u32(sid >>> 32).u32(sid & 0xFFFFFFFFL).u32(time).u32(createId).u32(chatId)
					.u32(s.person.id).toBytes();
			q.store.add(id, 7, createId, chatId, 0, sid, id == s.person.id, time, Wire.message(23, 0, 0, body));
			for (Session t : q.sessionsOf(id)) {
				if (t != s) {
					q.push(t, 23, body);
				}
			}
		}
	}

	// ---------------------------------------------------------------- work groups

	/** 132: count, then per group: id, state u16, time, and for state 1 name, synopsis, check mode, host, admins, members. */
	private void groupList(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		in.u32(); // update time
		List<Long> known = ids(in);
		List<GroupStore.Group> list = groups.groupsFor(s.person.id, known);
		Wire.Out o = new Wire.Out().u32(list.size());
		for (GroupStore.Group g : list) {
			o.u32(g.id).u16(g.state).u32(g.updated);
			if (g.state == 1) {
				byte[] name = Wire.utf8(g.name);
				byte[] remark = Wire.utf8(g.remark);
				o.u32(name.length).bytes(name).u32(remark.length).bytes(remark).u16(g.checkMode).u16(0).u32(g.host);
				o.u32(g.admins.size());
				for (long id : g.admins) {
					o.u32(id);
				}
				o.u32(g.members.size());
				for (long id : g.members) {
					o.u32(id);
				}
			}
		}
		q.pushPacket(s, 132, o.toBytes());
	}

	/** 137 / 140 / 143 / 146 (SMessageGroupTransAck): transId, sid, state u16 (0 = done), u16, time. */
	private void groupAck(Session s, int cmd, long transId, long groupId, int state, long time) {
		q.push(s, cmd, new Wire.Out().u32(transId).u32(groupId).u16(state).u16(0).u32(time).toBytes());
	}

	private static boolean mayManage(GroupStore.Group g, long personId) {
		return g != null && g.state == 1 && (g.host == personId || g.admins.contains(personId));
	}

	/** 136 (transId, sid, validateType u16, name[61], synopsis[769]): 137, then 138 to the members. */
	private void groupUpdate(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long id = in.u32();
		int checkMode = in.u16();
		String name = in.fixed(61);
		String remark = in.fixed(769);
		GroupStore.Group g = groups.group(id);
		long time = System.currentTimeMillis() / 1000;
		if (!mayManage(g, s.person.id)) {
			groupAck(s, 137, transId, id, 1, time);
			return;
		}
		g.name = name;
		g.remark = remark;
		g.checkMode = checkMode;
		g.updated = time;
		groupAck(s, 137, transId, id, 0, time);
		byte[] body = new Wire.Out().u32(id).u32(time).u16(checkMode).fixed(name, 61).fixed(remark, 769).toBytes();
		for (long m : g.members) {
			for (Session t : q.sessionsOf(m)) {
				if (t != s) {
					q.push(t, 138, body);
				}
			}
		}
	}

	/** 139 (transId, sid): 140, then 141 (sid, time) to the members. */
	private void groupDelete(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long id = in.u32();
		GroupStore.Group g = groups.group(id);
		long time = System.currentTimeMillis() / 1000;
		if (g == null || g.state != 1 || g.host != s.person.id) {
			groupAck(s, 140, transId, id, 1, time);
			return;
		}
		g.state = 2;
		g.updated = time;
		groupAck(s, 140, transId, id, 0, time);
		byte[] body = new Wire.Out().u32(id).u32(time).toBytes();
		for (long m : g.members) {
			for (Session t : q.sessionsOf(m)) {
				if (t != s) {
					q.push(t, 141, body);
				}
			}
		}
	}

	/** 145 (transId, sid, count, ids): a member leaving or the host removing members; 146, then 147 (time, groupId, count, ids). */
	private void groupRemoveMembers(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long id = in.u32();
		List<Long> gone = ids(in);
		GroupStore.Group g = groups.group(id);
		long time = System.currentTimeMillis() / 1000;
		boolean self = gone.size() == 1 && gone.get(0) == s.person.id;
		if (g == null || g.state != 1 || !(self ? g.members.contains(s.person.id) : mayManage(g, s.person.id))) {
			groupAck(s, 146, transId, id, 1, time);
			return;
		}
		Set<Long> to = new LinkedHashSet<Long>(g.members);
		g.members.removeAll(gone);
		g.admins.removeAll(gone);
		g.updated = time;
		groupAck(s, 146, transId, id, 0, time);
		Wire.Out o = new Wire.Out().u32(time).u32(id).u32(gone.size());
		for (long a : gone) {
			o.u32(a);
		}
		byte[] body = o.toBytes();
		for (long m : to) {
			for (Session t : q.sessionsOf(m)) {
				if (t != s) {
					q.pushPacket(t, 147, body);
				}
			}
		}
	}

	// ---------------------------------------------------------------- do not disturb

	/**
	 * 166 (transId, type, count, ids): the type says which list changes (0 / 2 persons, 1 / 3
	 * groups, 4 / 5 feeds; the first of each pair mutes). 167 (transId, state 1 = done, time), then
	 * 165 (type 4) to the user's other sessions, which ask for the lists again.
	 */
	private void noHint(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		int type = (int) in.u32();
		List<Long> ids = ids(in);
		OrgData.Person p = s.person;
		switch (type) {
		case 0:
		case 2:
			p.mutedPersons = change(p.mutedPersons, ids, type == 0);
			break;
		case 1:
		case 3:
			p.mutedGroups = change(p.mutedGroups, ids, type == 1);
			break;
		case 4:
		case 5:
			p.mutedFeeds = change(p.mutedFeeds, ids, type == 4);
			break;
		default:
			q.push(s, 167, new Wire.Out().u32(transId).u32(0).u32(0).toBytes());
			return;
		}
		long time = System.currentTimeMillis() / 1000;
		q.push(s, 167, new Wire.Out().u32(transId).u32(1).u32(time).toBytes());
		for (Session t : q.sessionsOf(p.id)) {
			if (t != s) {
				q.push(t, 165, new Wire.Out().u16(4).u32(time).toBytes());
			}
		}
	}

	private static long[] change(long[] list, List<Long> ids, boolean add) {
		Set<Long> set = new LinkedHashSet<Long>();
		for (long id : list) {
			set.add(id);
		}
		if (add) {
			set.addAll(ids);
		} else {
			set.removeAll(ids);
		}
		long[] r = new long[set.size()];
		int i = 0;
		for (long id : set) {
			r[i++] = id;
		}
		return r;
	}

	// ---------------------------------------------------------------- location

	/**
	 * 245 (sender, type, then for type 2 createId, chatId, count, ids, else one partner id, then four
	 * counted strings): relayed as packet 245 (receive id, send time, the body) to the receivers.
	 */
	private void location(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		in.u32(); // sender
		int type = (int) in.u32();
		Set<Long> to = new LinkedHashSet<Long>();
		long createId = 0;
		long chatId = 0;
		if (type == 2) {
			createId = in.u32();
			chatId = in.u32();
			to.addAll(ids(in));
		} else {
			long partner = in.u32();
			GroupStore.Group g = type == 5 ? groups.group(partner) : null;
			if (g != null) {
				to.addAll(g.members);
			} else {
				to.add(partner);
			}
			createId = partner;
		}
		to.remove(s.person.id);
		byte[] body = new byte[r.end - r.bodyOffset];
		System.arraycopy(r.data, r.bodyOffset, body, 0, body.length);
		for (long id : to) {
			long conv = type == 1 ? s.person.id : createId;
			ChatStore.Entry e = q.store.add(id, type == 2 ? 23 : 22, conv, chatId, 0, UdpServer.nextSid(), false, r.sidTime, body);
			for (Session t : q.sessionsOf(id)) {
				q.pushPacket(t, 245, new Wire.Out().sid(e.recvSid).u32(e.sendTime).bytes(body).toBytes());
			}
		}
	}

	private static List<Long> ids(Wire.In in) {
		int n = (int) in.u32();
		List<Long> l = new ArrayList<Long>();
		for (int i = 0; i < n && in.remaining() >= 4; i++) {
			l.add(in.u32());
		}
		return l;
	}

	// ---------------------------------------------------------------- other users, for tests

	private OrgData.Person person(String account) {
		OrgData.Person p = q.org.byAccount(account);
		if (p == null) {
			throw new IllegalArgumentException("no account " + account);
		}
		return p;
	}

	/** A session standing for the user on a device of its own, not logged in here. */
	private Session as(String account) {
		return new Session(0, person(account), 4, 0, null);
	}

	private UdpServer.Request request(int cmd, byte[] body) {
		return new UdpServer.Request(cmd, body, 0, body.length, UdpServer.nextSid(), System.currentTimeMillis() / 1000);
	}

	/** The account creates a work group with the given members; returns its id. */
	public synchronized long createGroup(String hostAccount, String name, String... memberAccounts) {
		List<Long> ids = new ArrayList<Long>();
		for (String a : memberAccounts) {
			ids.add(person(a).id);
		}
		return groups.create(person(hostAccount).id, name, ids).id;
	}

	public synchronized String groupName(long groupId) {
		return groups.group(groupId).name;
	}

	public synchronized boolean groupDissolved(long groupId) {
		return groups.group(groupId).state != 1;
	}

	public synchronized boolean inGroup(long groupId, String account) {
		return groups.group(groupId).members.contains(person(account).id);
	}

	/** The account sends a text into a multi-person chat, as its client builds the chat body. */
	public void multiChat(String account, long createId, long chatId, String text) {
		List<Long> to = new ArrayList<Long>(groups.multiChat(createId, chatId));
		to.remove(person(account).id);
		Wire.Out o = new Wire.Out().u32(2).u32(person(account).id).u32(to.size() + 2).u32(createId).u32(chatId);
		for (long id : to) {
			o.u32(id);
		}
		sendText(account, o, text);
	}

	/** The account sends a text into a work group. */
	public void groupChat(String account, long groupId, String text) {
		sendText(account, new Wire.Out().u32(5).u32(person(account).id).u32(1).u32(groupId), text);
	}

	/** Ends the chat body (no style, the text, no attachments, no @) and runs it through QServer's chat. */
	private void sendText(String account, Wire.Out o, String text) {
		byte[] t = Wire.utf8(text);
		byte[] body = o.u32(0).u32(t.length).bytes(t).u32(0).u32(0).toBytes();
		synchronized (q) {
			try {
				q.chat(as(account), request(17, body));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The account leaves a multi-person chat. */
	public void quitMultiChat(String account, long createId, long chatId) {
		Wire.Out o = new Wire.Out().u32(createId).u32(chatId);
		Set<Long> m = groups.multiChat(createId, chatId);
		o.u32(m.size());
		for (long id : m) {
			o.u32(id);
		}
		synchronized (q) {
			multiQuit(as(account), request(23, o.toBytes()));
		}
	}

	/** The host renames a work group. */
	public void renameGroup(String account, long groupId, String name) {
		GroupStore.Group g = groups.group(groupId);
		byte[] body = new Wire.Out().u32(0).u32(groupId).u16(g.checkMode).fixed(name, 61).fixed(g.remark, 769).toBytes();
		synchronized (q) {
			groupUpdate(as(account), request(136, body));
		}
	}

	/** The newest multi-person chat the account is in: { createId, chatId }, or null. */
	public long[] lastMultiChat(String account) {
		return groups.lastMultiChat(person(account).id);
	}

	public boolean inMultiChat(long createId, long chatId, String account) {
		return groups.multiChat(createId, chatId).contains(person(account).id);
	}

	/** The texts of the chat messages the account has received (not its own), oldest first. */
	public List<String> received(String account) {
		List<String> r = new ArrayList<String>();
		long id = person(account).id;
		for (ChatStore.Entry e : q.store.after(id, 0)) {
			if (e.sendSid == 0 && Arrays.asList(1, 2, 3, 8, 18).contains(e.syncType)) {
				Wire.In in = new Wire.In(e.body, 0, e.body.length);
				in.skip(8);
				in.skip(4 * (int) in.u32());
				in.skip((int) in.u32());
				int len = (int) in.u32();
				r.add(new String(e.body, in.pos(), len, java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		return r;
	}

	/** Whether the account has muted the person or group. */
	public boolean muted(String account, long id) {
		OrgData.Person p = person(account);
		for (long[] l : new long[][] { p.mutedPersons, p.mutedGroups }) {
			for (long x : l) {
				if (x == id) {
					return true;
				}
			}
		}
		return false;
	}
}
