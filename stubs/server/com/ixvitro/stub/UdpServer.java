// Stands in for the transport layer shared by the app's UDP servers (QServer, AppServer, MServer):
// login with the account check, sessions and security codes, the acks the client waits for (the
// channel's none cmd, or 208 carrying a message id), dedupe of client resends, reassembly of client
// packets, numbered server messages sent stop-and-wait and resent until acked, packet splitting
// above 1400 bytes, heartbeats, 110 for an unknown session, and a dispatch table keyed by command.
package com.ixvitro.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

abstract class UdpServer {

	/** Runs one command for a session; called on the server's receive thread, under the server lock. */
	interface Handler {
		void handle(Session s, Request r) throws Exception;
	}

	/** One entry of the dispatch table. */
	static final class Command {
		final int cmd;
		/** Packet style (16-byte header, split into fragments) rather than a plain message. */
		final boolean packet;
		/** Acked with 208 and a new message id instead of the none cmd. */
		final boolean sidAck;
		final Handler handler;

		Command(int cmd, boolean packet, boolean sidAck, Handler handler) {
			this.cmd = cmd;
			this.packet = packet;
			this.sidAck = sidAck;
			this.handler = handler;
		}
	}

	/** A complete client message: a plain message with its header, or a reassembled packet body. */
	static final class Request {
		final int cmd;
		final byte[] data;
		final int bodyOffset;
		final int end;
		/** The message id sent in the 208 ack (commands registered with onSid), else 0. */
		final long sid;
		final long sidTime;

		Request(int cmd, byte[] data, int bodyOffset, int end, long sid, long sidTime) {
			this.cmd = cmd;
			this.data = data;
			this.bodyOffset = bodyOffset;
			this.end = end;
			this.sid = sid;
			this.sidTime = sidTime;
		}

		Wire.In body() {
			return new Wire.In(data, bodyOffset, end);
		}
	}

	/** What a login request carries, whatever the server's layout. */
	static final class LoginRequest {
		String user;
		String password;
		int sourceType;
		long loginId;
		long oldSession;
		/** The client's protocol version (0 where the login carries none). */
		long version;
	}

	static final int ACK_LOGIN_OK = 1;
	/** Shown by the client as "wrong account or password" (ApplicationHandler.handleLoginFailure). */
	static final int ACK_WRONG_PASSWORD = 0;
	static final int ACK_NO_ACCOUNT = 2;
	/** Shown by the client as "account forbidden". */
	static final int ACK_FORBIDDEN = 3;
	/** The client is older than the server accepts: the client runs a forced update check. */
	static final int ACK_UPDATE_NEEDED = 8;

	static final int CMD_SID_ACK = 208;
	static final int CMD_SESSION_NOT_EXIST = 110;

	/** The client's receive buffer is 1416 bytes: 16 header bytes plus at most 1400 of data. */
	static final int MAX_CHUNK = 1400;
	static final int RESEND_MS = 2000;
	static final int MAX_SENDS = 11;
	/** No datagram for this long (the client beats every 53 s) ends the session. */
	static final long IDLE_MS = 180000;
	private static final long LOGIN_REPLY_KEEP_MS = 30000;

	private static final Random RANDOM = new Random();
	/** Session ids of all servers; they start at a random point so ids of an earlier run are not reused. */
	private static long nextSessionId = 1000 + RANDOM.nextInt(1 << 24) * 16L;
	/** Message ids: high word = start time in seconds, low word counts up (kept below 2^31). */
	private static final long SID_BASE = (System.currentTimeMillis() / 1000) << 32;
	private static long sidCounter;

	static volatile boolean verbose = Boolean.getBoolean("stub.log");

	final String name;
	final OrgData org;
	/** Logins of an older protocol version than this are refused (ACK_UPDATE_NEEDED). */
	volatile long minVersion;
	final int noneCmd;
	final int heartCmd;
	final int loginCmd;
	final int loginReplyCmd;

	private final Map<Integer, Command> commands = new HashMap<Integer, Command>();
	final Map<Long, Session> sessions = new LinkedHashMap<Long, Session>();
	private final Map<String, Object[]> recentLogins = new HashMap<String, Object[]>();
	/** Last login per person id on this server: { type, ip, time }. */
	private final Map<Long, long[]> lastLogins = new HashMap<Long, long[]>();

	private DatagramSocket socket;
	private volatile boolean running;
	private Thread receiver;
	private Thread ticker;

	UdpServer(String name, OrgData org, int noneCmd, int heartCmd, int loginCmd, int loginReplyCmd) {
		this.name = name;
		this.org = org;
		this.noneCmd = noneCmd;
		this.heartCmd = heartCmd;
		this.loginCmd = loginCmd;
		this.loginReplyCmd = loginReplyCmd;
		registerCommands();
	}

	/** Fills the dispatch table with on(...) / onSid(...). */
	protected abstract void registerCommands();

	protected abstract LoginRequest parseLogin(Wire.In in);

	/** The login reply body after the 12-byte header; s is null when the login is refused. */
	protected abstract byte[] loginReplyBody(int ack, Session s, long[] lastLogin, InetSocketAddress from);

	/** The security code handed out at login (0 = sequence numbers not masked). */
	protected abstract long newSecurityCode();

	protected void onLogin(Session s) {
	}

	protected void onSessionEnd(Session s) {
	}

	protected final void on(int cmd, boolean packet, Handler h) {
		commands.put(cmd, new Command(cmd, packet, false, h));
	}

	/** A command acked with 208 and a new message id; h may be null (acked only, not processed yet). */
	protected final void onSid(int cmd, boolean packet, Handler h) {
		commands.put(cmd, new Command(cmd, packet, true, h));
	}

	void start(InetAddress bind, int port) throws SocketException {
		socket = new DatagramSocket(new InetSocketAddress(bind, port));
		running = true;
		receiver = new Thread(new Runnable() {
			public void run() {
				receiveLoop();
			}
		}, "stub-" + name + "-recv");
		receiver.setDaemon(true);
		receiver.start();
		ticker = new Thread(new Runnable() {
			public void run() {
				tickLoop();
			}
		}, "stub-" + name + "-tick");
		ticker.setDaemon(true);
		ticker.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	void stop() {
		running = false;
		socket.close();
		ticker.interrupt();
		try {
			receiver.join(2000);
			ticker.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void receiveLoop() {
		byte[] buf = new byte[65536];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				if (running) {
					log("receive failed: " + e);
				}
				continue;
			}
			byte[] d = new byte[p.getLength()];
			System.arraycopy(p.getData(), p.getOffset(), d, 0, d.length);
			InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
			synchronized (this) {
				try {
					dispatch(d, from);
				} catch (Exception e) {
					log("error on datagram from " + from + ": " + e);
					if (verbose) {
						e.printStackTrace(System.out);
					}
				}
			}
		}
	}

	private void tickLoop() {
		while (running) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				tick();
			}
		}
	}

	private void tick() {
		long now = System.currentTimeMillis();
		for (Session s : new ArrayList<Session>(sessions.values())) {
			if (now - s.lastActive > IDLE_MS) {
				endSession(s, "idle");
				continue;
			}
			Session.Outgoing head = s.queue.peek();
			if (head != null && now - head.lastSent >= RESEND_MS) {
				if (head.sends >= MAX_SENDS) {
					endSession(s, "no ack for cmd " + Wire.u16(head.datagram, 2));
				} else {
					sendHead(s);
				}
			}
		}
		for (Iterator<Object[]> it = recentLogins.values().iterator(); it.hasNext();) {
			if (now - (Long) it.next()[1] > LOGIN_REPLY_KEEP_MS) {
				it.remove();
			}
		}
	}

	private void dispatch(byte[] d, InetSocketAddress from) throws Exception {
		if (d.length < 12) {
			return;
		}
		int cmd = Wire.u16(d, 2);
		long seqField = Wire.u32(d, 4);
		long sessionId = Wire.u32(d, 8);
		if (cmd == loginCmd) {
			login(d, from);
			return;
		}
		Session s = sessions.get(sessionId);
		if (s == null) {
			// acks are never answered; anything else from an unknown session makes the client log in again
			if (cmd != noneCmd) {
				log("cmd " + cmd + " for unknown session " + sessionId + " from " + from + ": 110");
				sendRaw(Wire.message(CMD_SESSION_NOT_EXIST, 0, sessionId, new byte[0]), from);
			}
			return;
		}
		s.address = from;
		s.lastActive = System.currentTimeMillis();
		long raw = seqField ^ s.securityCode;
		if (cmd == noneCmd) {
			Session.Outgoing head = s.queue.peek();
			if (head != null && head.seq == raw) {
				s.queue.poll();
				sendHead(s);
			}
			return;
		}
		if (cmd == heartCmd) {
			sendRaw(Wire.message(noneCmd, raw, s.id, new byte[0]), from);
			return;
		}
		Command c = commands.get(cmd);
		boolean packet = c != null && c.packet;
		int type = packet && d.length >= 16 ? Wire.u16(d, 12) : 3;
		if (c != null && c.sidAck && (type & 1) != 0) {
			// the client keys the callback to the first fragment, so only that one gets the id
			if (s.pendingSidSeq != raw) {
				s.pendingSid = nextSid();
				s.pendingSidSeq = raw;
				s.pendingSidTime = System.currentTimeMillis() / 1000;
			}
			byte[] body = new Wire.Out().u32(s.pendingSid >>> 32).u32(s.pendingSid & 0xFFFFFFFFL).u32(s.pendingSidTime).toBytes();
			sendRaw(Wire.message(CMD_SID_ACK, raw, s.id, body), from);
		} else {
			sendRaw(Wire.message(noneCmd, raw, s.id, new byte[0]), from);
		}
		if (raw <= s.lastClientSeq) {
			return; // a resend of something already processed
		}
		s.lastClientSeq = raw;
		if (c == null || c.handler == null) {
			log(s.person.account + " cmd " + cmd + " (acked, no handler)");
			return;
		}
		long sidTime = c.sidAck ? s.pendingSidTime : System.currentTimeMillis() / 1000;
		if (!packet) {
			log(s.person.account + " cmd " + cmd);
			c.handler.handle(s, new Request(cmd, d, 12, d.length, c.sidAck ? s.pendingSid : 0, sidTime));
			return;
		}
		if (d.length < 16) {
			return;
		}
		int dataLen = Math.min(Wire.u16(d, 14), d.length - 16);
		if ((type & 1) != 0) {
			s.assembling = new ByteArrayOutputStream();
		}
		if (s.assembling == null) {
			return; // a middle fragment without its start
		}
		s.assembling.write(d, 16, dataLen);
		if ((type & 2) != 0) {
			byte[] body = s.assembling.toByteArray();
			s.assembling = null;
			log(s.person.account + " cmd " + cmd + " (packet, " + body.length + " bytes)");
			c.handler.handle(s, new Request(cmd, body, 0, body.length, c.sidAck ? s.pendingSid : 0, sidTime));
		}
	}

	private void login(byte[] d, InetSocketAddress from) {
		LoginRequest q = parseLogin(new Wire.In(d, 0, d.length));
		String key = from + "|" + q.user + "|" + q.loginId;
		Object[] cached = recentLogins.get(key);
		if (cached != null) {
			// a resend of a login already answered: same reply, same session
			sendRaw((byte[]) cached[0], from);
			return;
		}
		OrgData.Person p = org.byAccount(q.user.trim().toLowerCase());
		int ack;
		if (p == null || p.isDeleted()) {
			ack = ACK_NO_ACCOUNT;
		} else if (!Wire.md5Hex(p.password).equals(q.password)) {
			ack = ACK_WRONG_PASSWORD;
		} else if ("disabled".equals(p.state)) {
			ack = ACK_FORBIDDEN;
		} else if (q.version < minVersion) {
			ack = ACK_UPDATE_NEEDED;
		} else {
			ack = ACK_LOGIN_OK;
		}
		Session s = null;
		long[] last = null;
		if (ack == ACK_LOGIN_OK) {
			// the same account logging in again from the same kind of device replaces its old session
			// (its presence carries on in the new one)
			for (Session old : new ArrayList<Session>(sessions.values())) {
				if (old.person == p && (old.id == q.oldSession || old.isPc() == isPcSource(q.sourceType))) {
					if (old.id != q.oldSession && !old.address.equals(from)) {
						// reason 7: this account logged in on another device of the same kind
						sendRaw(Wire.message(5, old.nextServerSeq++, old.id, new Wire.Out().u32(7).toBytes()), old.address);
					}
					sessions.remove(old.id);
					log("end " + old + ": replaced by a new login");
				}
			}
			s = new Session(newSessionId(), p, q.sourceType, newSecurityCode(), from);
			sessions.put(s.id, s);
			last = lastLogins.get(p.id);
			lastLogins.put(p.id, new long[] { q.sourceType, Wire.ipToLong(from.getAddress()), s.loginTime });
		}
		byte[] reply = Wire.message(loginReplyCmd, 0, s == null ? 0 : s.id, loginReplyBody(ack, s, last, from));
		recentLogins.put(key, new Object[] { reply, System.currentTimeMillis() });
		sendRaw(reply, from);
		log("login " + q.user + " from " + from + ": ack " + ack + (s == null ? "" : ", session " + s.id));
		if (s != null) {
			onLogin(s);
		}
	}

	static boolean isPcSource(int sourceType) {
		return sourceType == 0 || sourceType == 1;
	}

	final void endSession(Session s, String why) {
		if (sessions.remove(s.id) != null) {
			log("end " + s + ": " + why);
			onSessionEnd(s);
		}
	}

	/** Ends a person's sessions, telling each client why with cmd 5 (the logout reason codes). */
	final synchronized void forceLogout(long personId, int reason) {
		for (Session s : sessionsOf(personId)) {
			sendRaw(Wire.message(5, s.nextServerSeq++, s.id, new Wire.Out().u32(reason).toBytes()), s.address);
			endSession(s, "forced logout, reason " + reason);
		}
	}

	/** Drops every session without telling the clients, as a restarted server would have none. */
	final synchronized void forgetSessions() {
		for (Session s : new ArrayList<Session>(sessions.values())) {
			endSession(s, "forgotten");
		}
	}

	/** Sessions of a person on this server. */
	final List<Session> sessionsOf(long personId) {
		List<Session> l = new ArrayList<Session>();
		for (Session s : sessions.values()) {
			if (s.person.id == personId) {
				l.add(s);
			}
		}
		return l;
	}

	/** Queues a plain message (12-byte header + body) for the session. */
	final void push(Session s, int cmd, byte[] body) {
		long seq = s.nextServerSeq++;
		enqueue(s, new Session.Outgoing(seq, Wire.message(cmd, seq, s.id, body)));
	}

	/** Queues a packet-style message, split into fragments of at most 1400 bytes. */
	final void pushPacket(Session s, int cmd, byte[] body) {
		if (body.length <= MAX_CHUNK) {
			long seq = s.nextServerSeq++;
			enqueue(s, new Session.Outgoing(seq, Wire.fragment(cmd, seq, s.id, 3, body, 0, body.length)));
			return;
		}
		for (int off = 0; off < body.length; off += MAX_CHUNK) {
			int len = Math.min(MAX_CHUNK, body.length - off);
			int type = off == 0 ? 5 : (off + len == body.length ? 2 : 4);
			long seq = s.nextServerSeq++;
			enqueue(s, new Session.Outgoing(seq, Wire.fragment(cmd, seq, s.id, type, body, off, len)));
		}
	}

	private void enqueue(Session s, Session.Outgoing o) {
		s.queue.add(o);
		if (s.queue.size() == 1) {
			sendHead(s);
		}
	}

	private void sendHead(Session s) {
		Session.Outgoing o = s.queue.peek();
		if (o == null) {
			return;
		}
		o.sends++;
		o.lastSent = System.currentTimeMillis();
		sendRaw(o.datagram, s.address);
	}

	final void sendRaw(byte[] d, InetSocketAddress to) {
		try {
			socket.send(new DatagramPacket(d, d.length, to));
		} catch (IOException e) {
			log("send to " + to + " failed: " + e);
		}
	}

	private static synchronized long newSessionId() {
		return nextSessionId++;
	}

	static synchronized long nextSid() {
		return SID_BASE | ++sidCounter;
	}

	static long randomCode() {
		return 1 + RANDOM.nextInt(99999998);
	}

	final void log(String msg) {
		if (verbose) {
			System.out.println("[" + name + "] " + msg);
		}
	}
}
