// Stands in for the app's QServer (route slot 0, UDP): login (3 -> 4), heartbeat 7, logout 5, the
// refresh chain after login (78 -> 79, 266 -> 267, 124 -> 125, 80 -> 81, 13 -> 14, 67 -> 68,
// 57 -> 58, 82 -> 83, 168 -> 169, 172 -> 173, 202 -> 203 in WebMail), presence pushes (14, 15), chat (17/74 relayed as
// packet 17) and the message sync (211 -> 212, 213 -> 214..., 123) from the stub's message store,
// read state (215, 217 -> 218) in ReadStateCommands, offline-file notices and receipts (41, 225, 270) in
// FileNoticeCommands. VoIP invites and replies (155, 156) go through CallCommands.
// The other chat-type sends (41, 225, 43, 155, 245) get their 208 ack; all other commands are acked
// with 0 until they get entries in the dispatch table.
package com.ixvitro.stub;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class QServer extends UdpServer {

	final ChatStore store = new ChatStore();
	/** Multi-person chats, work groups, do-not-disturb, locations (set in registerCommands). */
	GroupCommands groups;
	/** Set in registerCommands (run by the super constructor), so it has no initializer. */
	ReadStateCommands readState;
	/** Set while the dispatch table is filled (before the field initialisers run). */
	MeCommands me;
	/** Friends, custom groups and work groups; made in registerCommands, which runs first. */
	ContactCommands contacts;
	final CallCommands calls = new CallCommands(this);
	final ChatExtras extras = new ChatExtras(this);

	QServer(OrgData org) {
		super("QServer", org, 0, 7, 3, 4);
	}

	@Override
	protected void registerCommands() {
		on(5, false, this::logout);
		on(13, false, this::presenceList);
		on(57, false, this::separated);
		on(67, false, this::deleted);
		on(78, false, this::domains);
		on(80, false, this::contacts);
		on(82, false, this::person);
		on(124, false, this::permittedDepts);
		on(168, false, this::noHintItems);
		on(172, false, this::contactConf);
		on(211, false, this::syncList);
		on(213, true, this::syncGet);
		on(266, false, this::authority);
		on(202, false, (s, r) -> WebMail.orgConf(this, s, r));
		FeedStore.of(org).registerQ(this);
		onSid(17, true, this::chat);
		onSid(74, true, this::chat);
		readState = new ReadStateCommands(this);
		on(215, true, readState::set);
		on(217, false, readState::sync);
		// other chat-type sends whose callbacks read a message id: acked with 208, not processed yet
		onSid(41, false, (s, r) -> FileNoticeCommands.fileNotice(this, s, r));
		onSid(225, false, (s, r) -> FileNoticeCommands.fileNotice(this, s, r));
		onSid(43, true, null);
		on(270, false, (s, r) -> FileNoticeCommands.fileReceived(this, s, r));
		onSid(155, false, (s, r) -> calls.invite(s, r));
		on(156, false, (s, r) -> calls.reply(s, r));
		onSid(245, true, (s, r) -> extras.location(s, r));
		on(254, false, (s, r) -> extras.teamArticles(s, r));
		groups = new GroupCommands(this);
		groups.register();
		me = MeCommands.register(this);
		contacts = new ContactCommands(this, org);
		contacts.register();
	}

	// ---------------------------------------------------------------- login and presence

	@Override
	protected LoginRequest parseLogin(Wire.In in) {
		// LoginMessage: header (seq 0, the previous session id), state, name[260], md5[36], version,
		// maxCmd, sourceType, cityId, token[65], deviceId[33], mulOnline, loginId
		LoginRequest q = new LoginRequest();
		in.skip(8);
		q.oldSession = in.u32();
		in.skip(4);
		q.user = in.fixed(260);
		q.password = in.fixed(36);
		q.version = in.u32();
		in.skip(2);
		q.sourceType = in.u16();
		in.skip(4 + 65 + 33 + 2);
		q.loginId = in.u32();
		return q;
	}

	@Override
	protected long newSecurityCode() {
		return randomCode();
	}

	@Override
	protected byte[] loginReplyBody(int ack, Session s, long[] last, InetSocketAddress from) {
		// QServerLoginRecvMessage: ack, lastLoginType u16, u16, lastLoginCity, lastLoginIp, thisLoginIp,
		// lastLoginTime, securityCode char[11], clientId
		Wire.Out o = new Wire.Out().u32(ack);
		o.u16(last == null ? 0 : (int) last[0]).u16(0).u32(0);
		o.u32(last == null ? 0 : last[1]).u32(Wire.ipToLong(from.getAddress())).u32(last == null ? 0 : last[2]);
		o.fixed(s == null ? "" : Long.toString(s.securityCode), 11);
		o.u32(s == null ? 0 : s.id);
		return o.toBytes();
	}

	@Override
	protected void onLogin(Session s) {
		notifyPresence(s.person.id, s);
	}

	@Override
	protected void onSessionEnd(Session s) {
		notifyPresence(s.person.id, null);
	}

	/** State word of reply 14/15: byte 3 = PC online, byte 2 = mobile online. */
	private long presence(long personId) {
		long pc = 0;
		long mobile = 0;
		for (Session s : sessionsOf(personId)) {
			if (s.isPc()) {
				pc = 1;
			} else {
				mobile = 1;
			}
		}
		return (mobile << 8) | pc;
	}

	/** Pushes 15 (one person's new state) to every other session. */
	private void notifyPresence(long personId, Session except) {
		byte[] body = new Wire.Out().u32(personId).u32(presence(personId)).toBytes();
		for (Session other : new ArrayList<Session>(sessions.values())) {
			if (other != except) {
				push(other, 15, body);
			}
		}
	}

	private void logout(Session s, Request r) {
		endSession(s, "logout");
	}

	/** 14: (personId, state) for every listed person. */
	private void presenceList(Session s, Request r) {
		Wire.Out o = new Wire.Out();
		for (OrgData.Person p : org.persons.values()) {
			if (!p.isDeleted()) {
				o.u32(p.id).u32(presence(p.id));
			}
		}
		pushPacket(s, 14, o.toBytes());
	}

	// ---------------------------------------------------------------- refresh chain

	/** 79: gid 0 = one domain, which the client takes from its own account name. */
	private void domains(Session s, Request r) {
		pushPacket(s, 79, new Wire.Out().u32(0).toBytes());
	}

	/** 267: update time, count, then one u16 per right. */
	private void authority(Session s, Request r) {
		Wire.Out o = new Wire.Out().u32(org.time).u32(s.person.rights.length);
		for (int right : s.person.rights) {
			o.u16(right);
		}
		pushPacket(s, 267, o.toBytes());
	}

	/** 125: time, then the departments the account may see (a single 0 = all). */
	private void permittedDepts(Session s, Request r) {
		Wire.Out o = new Wire.Out().u32(org.time);
		for (long id : s.person.visibleDepts) {
			o.u32(id);
		}
		pushPacket(s, 125, o.toBytes());
	}

	/**
	 * 81: departments and persons changed after the requested time (the user's own entry always), then
	 * 14 with who is logged in, which the client never asks for itself.
	 */
	private void contacts(Session s, Request r) {
		Wire.In in = r.body();
		long since = in.u32();
		long fields = in.u32(); // munm: 20, or 23 with the bound email, bound mobile and alias (auto-register)
		long type = in.u32();
		Wire.Out o = new Wire.Out();
		if (type != 1) {
			o.u32(0); // no other domains
		} else {
			List<byte[]> entries = new ArrayList<byte[]>();
			for (OrgData.Dept d : org.depts.values()) {
				if (d.updated > since) {
					entries.add(new Wire.Out().str0(Long.toString(d.id)).str0(Long.toString(d.parent)).str0("1").str0("")
							.str0(d.name).str0("").str0("0").str0("").str0("").str0(Long.toString(d.updated)).bytes(bindFields(fields, null)).toBytes());
				}
			}
			for (OrgData.Person p : org.persons.values()) {
				if (p.updated > since || p == s.person) {
					entries.add(new Wire.Out().str0(Long.toString(p.id)).str0(Long.toString(p.dept)).str0(p.isDeleted() ? "0" : "2")
							.str0(p.account).str0(p.name).str0(p.remark).str0(p.avatar).str0(p.mobile).str0(p.tel)
							.str0(Long.toString(p.updated)).bytes(bindFields(fields, p)).toBytes());
				}
			}
			o.u32(1).str0(org.domain).u32(entries.size());
			for (byte[] e : entries) {
				o.bytes(e);
			}
		}
		pushPacket(s, 81, o.toBytes());
		presenceList(s, r);
	}

	/** The bound email, bound mobile and alias (empty for a department), when the client asks for more than 20 fields. */
	private static byte[] bindFields(long fields, OrgData.Person p) {
		if (fields <= 20) {
			return new byte[0];
		}
		return p == null ? new Wire.Out().str0("").str0("").str0("").toBytes()
				: new Wire.Out().str0(p.bindEmail).str0(p.bindMobile).str0(p.alias).toBytes();
	}

	/** 83: one person's full profile. */
	private void person(Session s, Request r) {
		Wire.In in = r.body();
		OrgData.Person p = org.byId(in.u32());
		long fields = in.u32();
		if (p == null) {
			return;
		}
		String id = Long.toString(p.id);
		String dept = Long.toString(p.dept);
		pushPacket(s, 83, new Wire.Out().str0(id).str0(dept).str0(id).str0(dept).str0(p.isDeleted() ? "0" : "2").str0(p.account)
				.str0(p.name).str0(p.remark).str0(p.avatar).str0(p.sex).str0(p.post).str0(p.email).str0(p.address)
				.str0(p.mobile).str0(p.tel).str0(p.country).str0(p.province).str0(p.city).str0(p.description)
				.str0(Long.toString(p.updated)).bytes(bindFields(fields, p)).toBytes());
	}

	/** 68: time, then the ids of persons deleted after the requested time. */
	private void deleted(Session s, Request r) {
		long since = r.body().u32();
		Wire.Out o = new Wire.Out().u32(org.time);
		for (OrgData.Person p : org.persons.values()) {
			if (p.isDeleted() && p.updated > since) {
				o.u32(p.id);
			}
		}
		pushPacket(s, 68, o.toBytes());
	}

	/** 58, once per list type: 1 persons, 2 departments, 3 / 4 the same for sending files (0 = all). */
	private void separated(Session s, Request r) {
		long[][] lists = { s.person.separatedPersons, s.person.separatedDepts, s.person.fileSeparatedPersons,
				s.person.fileSeparatedDepts };
		for (int i = 0; i < lists.length; i++) {
			Wire.Out o = new Wire.Out().u32(i + 1);
			for (long id : lists[i]) {
				o.u32(id);
			}
			pushPacket(s, 58, o.toBytes());
		}
	}

	/**
	 * 169: time, then six counted lists: muted persons, muted groups, unmuted persons, unmuted groups,
	 * muted feeds, unmuted feeds (the data holds the muted ones).
	 */
	private void noHintItems(Session s, Request r) {
		Wire.Out o = new Wire.Out().u32(org.time);
		long[][] lists = { s.person.mutedPersons, s.person.mutedGroups, {}, {}, s.person.mutedFeeds, {} };
		for (long[] l : lists) {
			o.u32(l.length);
			for (long id : l) {
				o.u32(id);
			}
		}
		pushPacket(s, 169, o.toBytes());
	}

	/** 173: update time, count, the personal settings; this ends the client's refresh. */
	private void contactConf(Session s, Request r) {
		Wire.Out o = new Wire.Out().u32(org.time).u32(s.person.settings.length);
		for (int v : s.person.settings) {
			o.u32(v);
		}
		pushPacket(s, 173, o.toBytes());
	}

	// ---------------------------------------------------------------- chat and sync

	/**
	 * 17/74: the chat body (type, sender, recvCount, [createId, chatId for type 2], receiver ids,
	 * ...). Each receiving account gets a copy with its own receive id, pushed as packet 17 when
	 * logged in, else kept for the next sync; the sender's other devices get one as well.
	 */
	void chat(Session s, Request r) {
		Wire.In in = r.body();
		int type = (int) in.u32();
		in.u32(); // sender id as the client wrote it
		int recvCount = (int) in.u32();
		long createId = 0;
		long chatId = 0;
		if (type == 2) {
			createId = in.u32();
			chatId = in.u32();
			recvCount -= 2;
		}
		Set<Long> ids = new LinkedHashSet<Long>();
		for (int i = 0; i < recvCount; i++) {
			ids.add(in.u32());
		}
		byte[] body = new byte[r.end - r.bodyOffset];
		System.arraycopy(r.data, r.bodyOffset, body, 0, body.length);
		int syncType = syncType(type);
		long sender = s.person.id;
		long time = r.sidTime;

		Set<Long> receivers = new LinkedHashSet<Long>();
		if (type == 1 || type == 2 || type == 3) {
			for (long id : ids) {
				OrgData.Person p = org.byId(id);
				if (id != sender && p != null && !p.isDeleted()) {
					receivers.add(id);
				}
			}
		}
		groups.onChat(type, sender, createId, chatId, ids, receivers);
		for (long to : receivers) {
			long conv = type == 1 ? sender : (type == 2 ? createId : (type == 5 ? ids.iterator().next() : 0));
			ChatStore.Entry e = store.add(to, syncType, conv, chatId, 0, nextSid(), false, time, body);
			deliver(e, null);
		}
		// the sender's own copy, for its other devices
		long conv = type == 1 ? (ids.isEmpty() ? 0 : ids.iterator().next()) : (type == 2 ? createId : (type == 5 && !ids.isEmpty() ? ids.iterator().next() : 0));
		boolean ownDevices = type == 7 || type == 8 || type == 9;
		ChatStore.Entry own = store.add(sender, syncType, conv, chatId, r.sid, nextSid(), !ownDevices, time, body);
		deliver(own, s);
		log(s.person.account + " chat type " + type + " to " + receivers + " (sid " + r.sid + ")");
	}

	/** A chat sent by an account played by the stub (Notices): the same path as a client's send. */
	synchronized void chatFrom(OrgData.Person sender, byte[] body) {
		chat(new Session(0, sender, 4, 0, null), new Request(17, body, 0, body.length, nextSid(), System.currentTimeMillis() / 1000));
	}

	/** Keeps a message the server itself sends (system 9 / OA 10) for the sync, pushed at once as pushCmd when logged in. */
	synchronized void deliverFromServer(long owner, int syncType, int pushCmd, byte[] body) {
		ChatStore.Entry e = store.add(owner, syncType, 0, 0, 0, nextSid(), false, System.currentTimeMillis() / 1000, body);
		for (Session t : sessionsOf(owner)) {
			pushPacket(t, pushCmd, new Wire.Out().sid(e.recvSid).u32(e.sendTime).bytes(e.body).toBytes());
		}
	}

	/** Runs a chat send as another account would (how the stub plays that account). */
	synchronized void chatAs(OrgData.Person p, byte[] body) throws Exception {
		chat(new Session(0, p, 2, 0, null), new Request(17, body, 0, body.length, nextSid(), System.currentTimeMillis() / 1000));
	}

	/** Pushes a stored message as packet 17 (receive id, send time, body) to the owner's sessions. */
	private void deliver(ChatStore.Entry e, Session except) {
		byte[] packet = null;
		for (Session t : sessionsOf(e.owner)) {
			if (t != except) {
				if (packet == null) {
					packet = new Wire.Out().sid(e.recvSid).u32(e.sendTime).bytes(e.body).toBytes();
				}
				pushPacket(t, 17, packet);
			}
		}
	}

	/** Chat body type to sync message type (MessageType): group 5 -> 3, broadcast 3 -> 8, system 4 -> 9, own devices -> 18. */
	private static int syncType(int chatType) {
		switch (chatType) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 8;
		case 4:
			return 9;
		case 5:
			return 3;
		default:
			return 18;
		}
	}

	/** How many conversation ids prefix a sync list entry (MessageType.getChatFlagCount). */
	private static int flagCount(int syncType) {
		switch (syncType) {
		case 1:
		case 3:
		case 4:
		case 12:
		case 22:
		case 25:
		case 26:
			return 1;
		case 2:
		case 5:
		case 6:
		case 7:
		case 13:
		case 23:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * 212: minSid, type count, then per type: type, count and the entries (conversation ids and a
	 * message count as flagCount says, then per message sendSid, recvSid, isRead).
	 */
	private void syncList(Session s, Request r) {
		Wire.In in = r.body();
		long since = (in.u32() << 32) | in.u32();
		List<ChatStore.Entry> entries = store.after(s.person.id, since);
		// type -> conversation key -> messages
		Map<Integer, Map<String, List<ChatStore.Entry>>> byType = new LinkedHashMap<Integer, Map<String, List<ChatStore.Entry>>>();
		for (ChatStore.Entry e : entries) {
			Map<String, List<ChatStore.Entry>> convs = byType.get(e.syncType);
			if (convs == null) {
				convs = new LinkedHashMap<String, List<ChatStore.Entry>>();
				byType.put(e.syncType, convs);
			}
			String key = flagCount(e.syncType) == 0 ? Long.toString(e.recvSid) : e.createId + "/" + e.chatId;
			List<ChatStore.Entry> l = convs.get(key);
			if (l == null) {
				l = new ArrayList<ChatStore.Entry>();
				convs.put(key, l);
			}
			l.add(e);
		}
		Wire.Out o = new Wire.Out().sid(store.minSid(s.person.id)).u32(byType.size());
		for (Map.Entry<Integer, Map<String, List<ChatStore.Entry>>> t : byType.entrySet()) {
			int flags = flagCount(t.getKey());
			o.u32(t.getKey()).u32(t.getValue().size());
			for (List<ChatStore.Entry> l : t.getValue().values()) {
				ChatStore.Entry first = l.get(0);
				if (flags >= 1) {
					o.u32(first.createId);
				}
				if (flags == 2) {
					o.u32(first.chatId);
				}
				if (flags >= 1) {
					o.u32(l.size());
				}
				for (ChatStore.Entry e : l) {
					o.sid(e.sendSid).sid(e.recvSid).u32(e.read ? 1 : 0);
				}
			}
		}
		pushPacket(s, 212, o.toBytes());
	}

	/** 213 (count, ids): one 214 (type, send time, receive id, isRead, body) per stored id, then 123. */
	private void syncGet(Session s, Request r) {
		Wire.In in = r.body();
		long count = in.u32();
		// oldest first, as the client counts the ids still to come as unread
		List<Long> ids = new ArrayList<Long>();
		for (long i = 0; i < count && in.remaining() >= 8; i++) {
			ids.add(in.sid());
		}
		java.util.Collections.sort(ids);
		for (long id : ids) {
			ChatStore.Entry e = store.get(s.person.id, id);
			if (e != null) {
				pushPacket(s, 214, new Wire.Out().u32(e.syncType).u32(e.sendTime).sid(e.recvSid).u32(e.read ? 1 : 0)
						.bytes(e.body).toBytes());
			}
		}
		push(s, 123, new byte[0]);
	}
}
