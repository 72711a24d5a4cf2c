// Stands in for the QServer's VoIP signalling between two accounts: the invite 155 (acked with 208 and
// a message id, which then names the call), answered to the caller with reply 22 (the callee is
// online, with the FreeSWITCH address the two register at) or 23 (offline), and passed on to the
// callee as 155; every reply 156 of a call (1 take, 2 reject, 3 cancel, 4 terminate, 5 busy, ...,
// 30 heartbeat) is passed on to the other side with the FreeSWITCH address. Also plays an account
// that is not logged in through the app (the other account of a test): it is online for calls while
// played, and its replies are built and passed on by the same code; as a callee it answers the
// caller's heartbeats 30 as the app does, and its SIP engine (SipPhone) answers the caller's INVITE.
package com.ixvitro.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CallCommands {

	/** Where the two sides register their SIP accounts (SipRegistrar's port, set by StubServers). */
	static final String FREESWITCH_IP = "127.0.0.1";
	int freeswitchPort = 5060;

	/** One call, named by the message id of its invite. */
	static final class Call {
		final long sid;
		final long time;
		final long caller;
		final long callee;
		final int type;
		boolean ended;
		/** Replies 156 (and 22/23) each side was sent, in order. */
		final List<Integer> toCaller = new ArrayList<Integer>();
		final List<Integer> toCallee = new ArrayList<Integer>();

		Call(long sid, long time, long caller, long callee, int type) {
			this.sid = sid;
			this.time = time;
			this.caller = caller;
			this.callee = callee;
			this.type = type;
		}
	}

	private final QServer server;
	private final Set<Long> played = new HashSet<Long>();
	private final List<SipPhone> phones = new ArrayList<SipPhone>();
	private final Map<Long, Call> calls = new LinkedHashMap<Long, Call>();

	CallCommands(QServer server) {
		this.server = server;
	}

	private boolean isOnline(long personId) {
		return played.contains(personId) || !server.sessionsOf(personId).isEmpty();
	}

	private static long ip() {
		return (127L << 24) | 1;
	}

	/** 155 from a session: sidHigh, sidLow, update_time, from, to, ip, port u16, type u16. */
	void invite(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		in.skip(16);
		long to = in.u32();
		in.skip(4);
		in.u16();
		int type = in.u16();
		invite(s.person.id, to, type, r.sid, r.sidTime);
	}

	private void invite(long from, long to, int type, long sid, long time) {
		Call c = new Call(sid, time, from, to, type);
		calls.put(sid, c);
		OrgData.Person callee = server.org.byId(to);
		if (callee == null || callee.isDeleted() || !isOnline(to)) {
			c.ended = true;
			send(c, from, to, 23);
			server.log("call " + sid + " from " + from + " to " + to + ": offline");
			return;
		}
		send(c, from, to, 22);
		byte[] body = new Wire.Out().u32(sid >>> 32).u32(sid & 0xFFFFFFFFL).u32(time).u32(from).u32(to).u32(ip())
				.u16(freeswitchPort).u16(type).toBytes();
		for (Session t : server.sessionsOf(to)) {
			server.push(t, 155, body);
		}
		server.log("call " + sid + " from " + from + " to " + to + " (type " + type + ")");
	}

	/** 156 from a session: sidHigh, sidLow, from, to, ack, ip, port u16, type u16. */
	void reply(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long sid = (in.u32() << 32) | in.u32();
		in.u32();
		long to = in.u32();
		int ack = (int) in.u32();
		in.skip(4);
		in.u16();
		int type = in.u16();
		reply(s.person.id, to, sid, ack, type);
	}

	private void reply(long from, long to, long sid, int ack, int type) {
		Call c = calls.get(sid);
		if (c == null) {
			c = new Call(sid, 0, from, to, type);
		}
		if (ack != 30) {
			c.ended |= ack >= 2 && ack <= 8;
		}
		server.log("call " + sid + ": " + from + " replies " + ack + " to " + to);
		send(c, to, from, ack);
	}

	/** Sends reply 156 with this ack to person `to` about call c, as coming from `from`. */
	private void send(Call c, long to, long from, int ack) {
		(to == c.caller ? c.toCaller : c.toCallee).add(ack);
		byte[] body = new Wire.Out().u32(c.sid >>> 32).u32(c.sid & 0xFFFFFFFFL).u32(from).u32(to).u32(ack).u32(ip())
				.u16(freeswitchPort).u16(c.type).toBytes();
		for (Session t : server.sessionsOf(to)) {
			server.push(t, 156, body);
		}
		if (ack == 30 && played.contains(to) && to == c.callee) {
			reply(to, from, c.sid, 30, c.type); // the callee's app answers each heartbeat
		}
	}

	// ---------------------------------------------------------------- played accounts

	private long id(String account) {
		OrgData.Person p = server.org.byAccount(account);
		if (p == null) {
			throw new IllegalArgumentException("no account " + account);
		}
		return p.id;
	}

	/** The account's latest call. */
	private Call last(long personId) {
		Call found = null;
		for (Call c : calls.values()) {
			if (c.caller == personId || c.callee == personId) {
				found = c;
			}
		}
		return found;
	}

	/** The account is logged in on a phone (for calls) and played through this API; its SIP engine is a SipPhone. */
	public void play(String account) {
		synchronized (server) {
			long id = id(account);
			if (played.add(id)) {
				try {
					phones.add(new SipPhone(FREESWITCH_IP, freeswitchPort, id));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	void stop() {
		for (SipPhone phone : phones) {
			phone.stop();
		}
	}

	/** The replies the account was sent in its latest call (22/23 for a caller; 1, 2, 4, 30, ...). */
	public List<Integer> repliesTo(String account) {
		synchronized (server) {
			long id = id(account);
			Call c = last(id);
			return c == null ? new ArrayList<Integer>() : new ArrayList<Integer>(id == c.caller ? c.toCaller : c.toCallee);
		}
	}

	/** Whether the account is invited to a call that has not ended. */
	public boolean isInvited(String account) {
		synchronized (server) {
			long id = id(account);
			Call c = last(id);
			return c != null && c.callee == id && !c.ended;
		}
	}

	/** The played account sends reply ack (1 take, 2 reject, 3 cancel, 4 terminate) in its latest call. */
	public void reply(String account, int ack) {
		synchronized (server) {
			long id = id(account);
			Call c = last(id);
			reply(id, id == c.caller ? c.callee : c.caller, c.sid, ack, c.type);
		}
	}

	/** The played account calls another account (video or voice), as its app sends invite 155. */
	public void call(String fromAccount, String toAccount, boolean video) {
		synchronized (server) {
			invite(id(fromAccount), id(toAccount), video ? 1 : 0, UdpServer.nextSid(), System.currentTimeMillis() / 1000);
		}
	}
}
