// Stands in for the QServer commands of the "Me" screens: the own profile edit (11) and the avatar
// upload (39 small, 127 big picture; muting, 166, is GroupCommands'), the personal
// settings (170), the account's sessions (94 -> 95), logging its PC client out (96 -> 97) and the
// PC client a PC login through the demen server brings online (85 to the phones). Tests read what the server keeps through its public methods.
package com.ixvitro.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MeCommands {

	private final QServer server;
	/** Uploaded avatars per person id: { small, big }. */
	private final Map<Long, byte[][]> avatars = new HashMap<Long, byte[][]>();
	private final Map<Long, PcClient> pcClients = new HashMap<Long, PcClient>();
	private long nextPcSession = 0x70000000L;
	/** The demen server PC logins go through (set by StubServers). */
	DemenServer demen;

	private MeCommands(QServer server) {
		this.server = server;
	}

	/** Adds the commands to the server's dispatch table. */
	static MeCommands register(QServer server) {
		MeCommands me = new MeCommands(server);
		server.on(11, true, me::editCard);
		server.on(39, true, (s, r) -> me.avatar(s, r, 0));
		server.on(127, true, (s, r) -> me.avatar(s, r, 1));
		server.on(170, false, me::contactConf);
		server.on(94, false, me::sessionsList);
		server.on(96, false, me::forceLogout);
		return me;
	}

	/** The profile field the server holds for a person (name, remark, avatar, sex, post, ...), as others get it. */
	public synchronized String profile(long personId, String field) {
		synchronized (server) {
			OrgData.Person p = server.org.byId(personId);
			try {
				return (String) OrgData.Person.class.getDeclaredField(field).get(p);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(field, e);
			}
		}
	}

	/** The avatar picture a person uploaded (big = 127, else 39), or null. */
	public byte[] avatar(long personId, boolean big) {
		synchronized (server) {
			byte[][] a = avatars.get(personId);
			return a == null ? null : a[big ? 1 : 0];
		}
	}

	/** The personal settings the server holds for a person (the values of reply 173). */
	public int[] settings(long personId) {
		synchronized (server) {
			return server.org.byId(personId).settings.clone();
		}
	}

	/** The persons (kind 0), groups (1) or feeds (2) a person has muted, as the server holds them. */
	public long[] muted(long personId, int kind) {
		synchronized (server) {
			OrgData.Person p = server.org.byId(personId);
			return (kind == 0 ? p.mutedPersons : kind == 1 ? p.mutedGroups : p.mutedFeeds).clone();
		}
	}

	/** As the person would through the app: mutes (or unmutes) another person. */
	public void mute(long personId, long otherId, boolean on) {
		synchronized (server) {
			OrgData.Person p = server.org.byId(personId);
			p.mutedPersons = on ? add(p.mutedPersons, otherId) : remove(p.mutedPersons, otherId);
		}
	}

	/** As one account would through its app: sends a plain text chat to another account. */
	public void sendChat(long fromId, long toId, String text) throws Exception {
		byte[] content = Wire.utf8(text);
		byte[] body = new Wire.Out().u32(1).u32(fromId).u32(1).u32(toId).u32(0).u32(content.length).bytes(content)
				.u32(0).u32(0).toBytes();
		server.chatAs(server.org.byId(fromId), body);
	}

	/** The PC client waiting for its login: the text of the QR picture it shows. */
	public String pcLoginCode() {
		return demen.newCode();
	}

	/** As the person's PC client would after a login confirmed elsewhere: comes online. */
	public void pcLogsIn(long personId) {
		pcLogin(server.org.byId(personId));
	}

	/** Whether a PC client of the person is logged in. */
	public boolean pcOnline(long personId) {
		synchronized (server) {
			for (Session s : server.sessionsOf(personId)) {
				if (s.isPc()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The demen server confirmed a PC login: a session of the PC client (played by a socket that acks
	 * what the server sends it) joins the person's sessions, and the phones hear of it (85).
	 */
	void pcLogin(OrgData.Person p) {
		synchronized (server) {
			try {
				PcClient pc = new PcClient();
				Session s = new Session(nextPcSession++, p, 1, 0, pc.address());
				pc.session = s;
				pcClients.put(s.id, pc);
				server.sessions.put(s.id, s);
				server.onLogin(s);
				pcStateToPhones(s, 2);
				server.log(p.account + " PC logged in, session " + s.id);
			} catch (java.io.IOException e) {
				server.log("PC client socket: " + e);
			}
		}
	}

	/** 85: id, state (2 online, 0 offline), sessionId, sourceType u16, version, city. */
	private void pcStateToPhones(Session pc, long state) {
		byte[] body = new Wire.Out().u32(pc.person.id).u32(state).u32(pc.id).u16(pc.sourceType).u32(0).u32(0).toBytes();
		for (Session t : server.sessionsOf(pc.person.id)) {
			if (!t.isPc()) {
				server.push(t, 85, body);
			}
		}
	}

	/** 94 -> 95: count, then per session of the account sourceType u16, sessionId, version, city, login time, state u16. */
	private void sessionsList(Session s, UdpServer.Request r) {
		List<Session> l = server.sessionsOf(s.person.id);
		Wire.Out o = new Wire.Out().u32(l.size());
		for (Session x : l) {
			o.u16(x.sourceType).u32(x.id).u32(0).u32(0).u32(x.loginTime).u16(2);
		}
		server.pushPacket(s, 95, o.toBytes());
	}

	/** 96: transId, sessionId of the account's session to log out -> 97: transId, state (1 = done). */
	private void forceLogout(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long trans = in.u32();
		Session other = server.sessions.get(in.u32());
		long state = 0;
		if (other != null && other != s && other.person == s.person) {
			server.endSession(other, "logged out by " + s);
			PcClient pc = pcClients.remove(other.id);
			if (pc != null) {
				pc.close();
			}
			if (other.isPc()) {
				pcStateToPhones(other, 0);
			}
			state = 1;
		}
		server.push(s, 97, new Wire.Out().u32(trans).u32(state).toBytes());
	}

	/** Closes the PC clients this stub plays. */
	void stop() {
		for (PcClient pc : pcClients.values()) {
			pc.close();
		}
	}

	/** The PC client after its login: acks every datagram the server sends it, and does nothing else. */
	private final class PcClient implements Runnable {
		private final java.net.DatagramSocket socket = new java.net.DatagramSocket(0, java.net.InetAddress.getByName(StubServers.HOST));
		Session session;

		PcClient() throws java.net.SocketException, java.net.UnknownHostException {
			Thread t = new Thread(this, "stub-pc-client");
			t.setDaemon(true);
			t.start();
		}

		java.net.InetSocketAddress address() {
			return new java.net.InetSocketAddress(socket.getLocalAddress(), socket.getLocalPort());
		}

		public void run() {
			byte[] buf = new byte[2048];
			while (!socket.isClosed()) {
				java.net.DatagramPacket p = new java.net.DatagramPacket(buf, buf.length);
				try {
					socket.receive(p);
					byte[] ack = Wire.message(server.noneCmd, Wire.u32(buf, 4), session.id, new byte[0]);
					socket.send(new java.net.DatagramPacket(ack, ack.length, p.getSocketAddress()));
				} catch (java.io.IOException e) {
					return;
				}
			}
		}

		void close() {
			socket.close();
		}
	}

	/** 39 / 127: len u32, then the picture. */
	private void avatar(Session s, UdpServer.Request r, int which) {
		Wire.In in = r.body();
		int len = (int) Math.min(in.u32(), in.remaining());
		byte[] pic = new byte[len];
		System.arraycopy(r.data, r.bodyOffset + 4, pic, 0, len);
		byte[][] a = avatars.get(s.person.id);
		if (a == null) {
			a = new byte[2][];
			avatars.put(s.person.id, a);
		}
		a[which] = pic;
		server.log(s.person.account + " avatar " + (which == 0 ? "small" : "big") + " " + len + " bytes");
	}

	/** The NUL-terminated strings of a body, in order. */
	static List<String> strings(UdpServer.Request r) {
		List<String> l = new ArrayList<String>();
		int start = r.bodyOffset;
		for (int i = r.bodyOffset; i < r.end; i++) {
			if (r.data[i] == 0) {
				l.add(new String(r.data, start, i - start, StandardCharsets.UTF_8));
				start = i + 1;
			}
		}
		return l;
	}

	/**
	 * 170: transId, count, then the settings in the order of reply 173, -1 = unchanged (do-not-disturb
	 * is sent as 1 on / 2 off and kept as 1 / 0). Answered with 171: transId, state 1, update time.
	 */
	private void contactConf(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long trans = in.u32();
		long count = in.u32();
		int[] settings = s.person.settings;
		for (int i = 0; i < count && in.remaining() >= 4; i++) {
			int v = (int) in.u32();
			if (v == -1 || i >= settings.length) {
				continue;
			}
			settings[i] = i == 2 ? (v == 1 ? 1 : 0) : v;
		}
		server.push(s, 171, new Wire.Out().u32(trans).u32(1).u32(now()).toBytes());
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static long[] add(long[] ids, long id) {
		for (long x : ids) {
			if (x == id) {
				return ids;
			}
		}
		long[] r = java.util.Arrays.copyOf(ids, ids.length + 1);
		r[ids.length] = id;
		return r;
	}

	private static long[] remove(long[] ids, long id) {
		return java.util.Arrays.stream(ids).filter(x -> x != id).toArray();
	}

	/**
	 * 11: personId, deptId, type, account, name, remark, headPic, sex, post, email, address, mobile,
	 * tel, country, province, city, description; the account's own card only. The change carries a new
	 * update time, so other accounts get it with their next 81 / 83.
	 */
	private void editCard(Session s, UdpServer.Request r) {
		List<String> f = strings(r);
		if (f.size() < 17 || !Long.toString(s.person.id).equals(f.get(0))) {
			return;
		}
		OrgData.Person p = s.person;
		p.name = f.get(4);
		p.remark = f.get(5);
		p.avatar = f.get(6);
		p.sex = f.get(7);
		p.post = f.get(8);
		p.email = f.get(9);
		p.address = f.get(10);
		p.mobile = f.get(11);
		p.tel = f.get(12);
		p.country = f.get(13);
		p.province = f.get(14);
		p.city = f.get(15);
		p.description = f.get(16);
		p.updated = Math.max(p.updated + 1, System.currentTimeMillis() / 1000);
		server.log(p.account + " card edited");
	}
}
