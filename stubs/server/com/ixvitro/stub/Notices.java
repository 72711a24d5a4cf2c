// Stands in for the notice side of the app's servers: announcements ("affiche") on the AppServer
// (32007 -> 32008 / 32012 / 32020, read 32015 -> 32016 with the 32018 notice, receipt 32009 ->
// 32010 with the 32014 notice) with their attachments on the attachment server, system and OA
// messages kept and pushed by the QServer (17 type 4 / 126, synced as types 9 / 10), new-mail
// notices pushed by the MServer (8), and broadcasts sent by another account through the QServer's
// own chat path. They come from the data file (keys affiche., attach., sysmsg., oa., mail.; and
// article., location., pcmsg. for the BQ team's articles, a position another account sent and a
// message from the account's own PC, through ChatExtras) or from the public methods below, which play
// another account or the organisation's systems.
package com.ixvitro.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public final class Notices {

	/** Sync message types (MessageType) and the QServer pushes that carry them live. */
	static final int SYNC_SYSTEM = 9;
	static final int SYNC_OA = 10;
	static final int PUSH_CHAT = 17;
	static final int PUSH_OA = 126;

	/** Affiche receipt states as the client reads them: 0 asked and not given, 1 none asked, 2 given. */
	static final int RECEIPT_ASKED = 0;
	static final int RECEIPT_NONE = 1;
	static final int RECEIPT_GIVEN = 2;

	static final class Attach {
		long id;
		String name;
		byte[] data;
	}

	static final class Affiche {
		long id;
		long sender;
		long[] receivers;
		String title;
		String content;
		String html;
		boolean receipt;
		long time;
		final List<Attach> pics = new ArrayList<Attach>();
		final List<Attach> files = new ArrayList<Attach>();
		/** person id -> time (s) of the read receipt / of the read. */
		final Map<Long, Long> receipts = new LinkedHashMap<Long, Long>();
		final Map<Long, Long> reads = new LinkedHashMap<Long, Long>();

		boolean visibleTo(long personId) {
			if (sender == personId) {
				return true;
			}
			for (long r : receivers) {
				if (r == personId) {
					return true;
				}
			}
			return false;
		}
	}

	private final OrgData org;
	private final QServer qServer;
	private final AppServer appServer;
	private final MServer mServer;
	private final AttachServer attach;
	private final Map<Long, Affiche> affiches = new LinkedHashMap<Long, Affiche>();
	/** New-mail notices not yet pushed, per person id (pushed when the MServer session starts). */
	private final Map<Long, List<byte[]>> pendingMail = new LinkedHashMap<Long, List<byte[]>>();
	/** The mails noticed: "person id/folder/mid" -> sender, title (the webmail shows them). */
	private final Map<String, String[]> mails = new LinkedHashMap<String, String[]>();

	Notices(OrgData org, File dataFile, QServer qServer, AppServer appServer, MServer mServer, AttachServer attach)
			throws IOException {
		this.org = org;
		this.qServer = qServer;
		this.appServer = appServer;
		this.mServer = mServer;
		this.attach = attach;
		appServer.on(32007, false, this::afficheSelect);
		appServer.on(32009, false, this::afficheReceipt);
		appServer.on(32015, false, this::afficheRead);
		mServer.loginHook = this::mailOnLogin;
		load(dataFile);
	}

	// ---------------------------------------------------------------- data file

	private void load(File file) throws IOException {
		Properties p = new Properties();
		Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
		try {
			p.load(r);
		} finally {
			r.close();
		}
		Map<Long, Attach> attaches = new LinkedHashMap<Long, Attach>();
		for (long id : ids(p, "attach.")) {
			Attach a = new Attach();
			a.id = id;
			a.name = p.getProperty("attach." + id + ".name", "attach" + id).trim();
			String b64 = p.getProperty("attach." + id + ".base64");
			a.data = b64 != null ? Base64.getDecoder().decode(b64.trim())
					: Wire.utf8(p.getProperty("attach." + id + ".text", ""));
			attaches.put(id, a);
		}
		for (long id : ids(p, "affiche.")) {
			String k = "affiche." + id + ".";
			Affiche a = new Affiche();
			a.id = id;
			a.sender = Long.parseLong(p.getProperty(k + "sender", "0").trim());
			a.receivers = longs(p.getProperty(k + "receivers", ""));
			a.title = p.getProperty(k + "title", "").trim();
			a.content = p.getProperty(k + "content", "").trim();
			a.html = p.getProperty(k + "html", "").trim();
			a.receipt = "1".equals(p.getProperty(k + "receipt", "0").trim());
			a.time = Long.parseLong(p.getProperty(k + "time", Long.toString(org.time)).trim());
			for (long f : longs(p.getProperty(k + "pics", ""))) {
				a.pics.add(attaches.get(f));
			}
			for (long f : longs(p.getProperty(k + "files", ""))) {
				a.files.add(attaches.get(f));
			}
			addAffiche(a);
		}
		for (long n : ids(p, "sysmsg.")) {
			String k = "sysmsg." + n + ".";
			systemMessage(p.getProperty(k + "title", "").trim(), p.getProperty(k + "content", "").trim(),
					longs(p.getProperty(k + "receivers", "")));
		}
		for (long n : ids(p, "oa.")) {
			String k = "oa." + n + ".";
			oaMessage(p.getProperty(k + "system", "").trim(), p.getProperty(k + "senderMail", "").trim(),
					p.getProperty(k + "senderName", "").trim(), p.getProperty(k + "subject", "").trim(),
					p.getProperty(k + "content", "").trim(), longs(p.getProperty(k + "receivers", "")));
		}
		for (long n : ids(p, "mail.")) {
			String k = "mail." + n + ".";
			OrgData.Person to = person(p.getProperty(k + "account", "").trim());
			newMail(to.account, p.getProperty(k + "folder", "INBOX").trim(), p.getProperty(k + "mid", "").trim(),
					p.getProperty(k + "sender", "").trim(), p.getProperty(k + "title", "").trim());
		}
		for (long n : ids(p, "article.")) {
			String k = "article." + n + ".";
			for (long to : longs(p.getProperty(k + "receivers", ""))) {
				qServer.extras.teamArticle(org.byId(to).account, Long.parseLong(p.getProperty(k + "team", "1").trim()),
						p.getProperty(k + "title", "").trim(), p.getProperty(k + "summary", "").trim(),
						p.getProperty(k + "pic", "").trim(), p.getProperty(k + "url", "").trim());
			}
		}
		for (long n : ids(p, "location.")) {
			String k = "location." + n + ".";
			qServer.extras.sendLocation(org.byId(Long.parseLong(p.getProperty(k + "sender", "").trim())).account,
					org.byId(Long.parseLong(p.getProperty(k + "receiver", "").trim())).account,
					p.getProperty(k + "longitude", "").trim(), p.getProperty(k + "latitude", "").trim(),
					p.getProperty(k + "zoom", "16").trim(), p.getProperty(k + "address", "").trim());
		}
		for (long n : ids(p, "pcmsg.")) {
			String k = "pcmsg." + n + ".";
			for (long to : longs(p.getProperty(k + "receivers", ""))) {
				qServer.extras.fromOwnPc(org.byId(to).account, p.getProperty(k + "text", "").trim());
			}
		}
	}

	private synchronized void addAffiche(Affiche a) {
		affiches.put(a.id, a);
		for (Attach f : a.pics) {
			attach.putFile(a.sender, f.id, f.data);
		}
		for (Attach f : a.files) {
			attach.putFile(a.sender, f.id, f.data);
		}
	}

	// ---------------------------------------------------------------- the public API (other accounts, org systems)

	/** Another account sends a broadcast, as its client would (chat body type 3), through the QServer. */
	public void sendBroadcast(String fromAccount, String text, String... toAccounts) {
		OrgData.Person from = person(fromAccount);
		StringBuilder ids = new StringBuilder();
		Wire.Out o = new Wire.Out().u32(3).u32(from.id).u32(toAccounts.length);
		for (String to : toAccounts) {
			long id = person(to).id;
			o.u32(id);
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		// the broadcast content is "<receiver ids>\n<text>"; no style, no attachment, no @
		byte[] content = Wire.utf8(ids + "\n" + text);
		o.u32(0).u32(content.length).bytes(content).u32(0).u32(0);
		synchronized (qServer) {
			qServer.chatFrom(from, o.toBytes());
		}
	}

	/** The texts of the broadcasts the QServer keeps for an account (received or sent), oldest first. */
	public List<String> broadcastsOf(String account) {
		List<String> texts = new ArrayList<String>();
		synchronized (qServer) {
			for (ChatStore.Entry e : qServer.store.after(person(account).id, 0)) {
				if (e.syncType == 8) {
					String content = chatContent(e.body);
					texts.add(content.substring(content.indexOf('\n') + 1));
				}
			}
		}
		return texts;
	}

	/** The organisation sends a system message (chat body type 4) to the listed persons. */
	public void systemMessage(String title, String content, String... toAccounts) {
		systemMessage(title, content, ids(toAccounts));
	}

	private void systemMessage(String title, String content, long[] to) {
		// type 4, sender 0, recvCount, u32 ignored, noticeType 0; style: version 0, expire 0,
		// showTime 0, the title with one trailing char (dropped by the client); content; no attachment
		byte[] theme = Wire.utf8(title + "\0");
		byte[] text = Wire.utf8(content);
		Wire.Out style = new Wire.Out().u32(0).u32(0).u32(0).u32(theme.length).bytes(theme);
		byte[] body = new Wire.Out().u32(4).u32(0).u32(to.length).u32(0).u32(0).u32(style.size()).bytes(style.toBytes())
				.u32(text.length).bytes(text).u32(0).toBytes();
		for (long id : to) {
			qServer.deliverFromServer(id, SYNC_SYSTEM, PUSH_CHAT, body);
		}
	}

	/** An OA system sends a notification (body of 126) to the listed persons. */
	public void oaMessage(String system, String senderMail, String senderName, String subject, String content,
			String... toAccounts) {
		oaMessage(system, senderMail, senderName, subject, content, ids(toAccounts));
	}

	/** The time of the last OA message: each one is later than the one before, as the app counts only newer ones. */
	private long oaTime;

	private void oaMessage(String system, String senderMail, String senderName, String subject, String content, long[] to) {
		long time;
		synchronized (this) {
			time = oaTime = Math.max(System.currentTimeMillis() / 1000, oaTime + 1);
		}
		Wire.Out o = new Wire.Out().u32(time);
		for (String s : new String[] { system, senderMail, senderName, subject, content }) {
			byte[] b = Wire.utf8(s);
			o.u32(b.length).bytes(b);
		}
		byte[] body = o.toBytes();
		for (long id : to) {
			qServer.deliverFromServer(id, SYNC_OA, PUSH_OA, body);
		}
	}

	/** The mail system notices a new mail for an account: pushed now if its MServer session runs, else at its login. */
	public void newMail(String account, String folder, String mid, String sender, String title) {
		Wire.Out rest = new Wire.Out();
		for (String s : new String[] { folder, mid, b64(sender), b64(title) }) {
			byte[] b = Wire.utf8(s);
			rest.u32(b.length).bytes(b);
		}
		byte[] body = new Wire.Out().u32(rest.size()).bytes(rest.toBytes()).toBytes();
		long id = person(account).id;
		synchronized (mails) {
			mails.put(id + "/" + folder + "/" + mid, new String[] { sender, title });
		}
		synchronized (mServer) {
			List<Session> sessions = mServer.sessionsOf(id);
			if (sessions.isEmpty()) {
				List<byte[]> l = pendingMail.get(id);
				if (l == null) {
					l = new ArrayList<byte[]>();
					pendingMail.put(id, l);
				}
				l.add(body);
			}
			for (Session s : sessions) {
				mServer.push(s, 8, body);
			}
		}
	}

	/** The sender and title of a noticed mail, or null. */
	String[] mail(long personId, String folder, String mid) {
		synchronized (mails) {
			return mails.get(personId + "/" + folder + "/" + mid);
		}
	}

	/** Accounts that sent a read receipt for the announcement. */
	public synchronized List<String> receiptsOf(long afficheId) {
		return accounts(affiches.get(afficheId).receipts.keySet());
	}

	/** Accounts that read the announcement. */
	public synchronized List<String> readersOf(long afficheId) {
		return accounts(affiches.get(afficheId).reads.keySet());
	}

	/** Ids of the attachments the attachment server sent in full. */
	public List<Long> downloads() {
		return attach.served();
	}

	// ---------------------------------------------------------------- AppServer commands

	/**
	 * 32007 (announcement time ms/1000, receipt time, read time): 32008 the announcements the person
	 * sends or receives from that time on, 32012 the receipts after the receipt time, 32020 the
	 * person's reads after the read time (the last one ends the client's sync).
	 */
	private void afficheSelect(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long since = in.u32();
		long receiptSince = in.u32();
		long readSince = in.u32();
		long me = s.person.id;
		List<Affiche> list = new ArrayList<Affiche>();
		synchronized (this) {
			for (Affiche a : affiches.values()) {
				if (a.visibleTo(me)) {
					list.add(a);
				}
			}
		}
		Wire.Out o = new Wire.Out();
		int count = 0;
		for (Affiche a : list) {
			if (a.time >= since) {
				count++;
				o.u32(a.id).u32(a.time).u32(0).u32(a.sender);
				o.u32(!a.receipt ? RECEIPT_NONE : (a.receipts.containsKey(me) ? RECEIPT_GIVEN : RECEIPT_ASKED));
				o.u32(a.receivers.length);
				for (long id : a.receivers) {
					o.u32(id);
				}
				for (String t : new String[] { a.title, a.html, a.content }) {
					byte[] b = Wire.utf8(t);
					o.u32(b.length).bytes(b);
				}
				o.u32(a.pics.size());
				for (Attach f : a.pics) {
					o.u32(f.id).u32(f.data.length);
				}
				o.u32(a.files.size());
				for (Attach f : a.files) {
					byte[] name = Wire.utf8(f.name);
					o.u32(f.id).u32(name.length).bytes(name).u32(f.data.length);
				}
			}
		}
		appServer.pushPacket(s, 32008, new Wire.Out().u32(count).bytes(o.toBytes()).toBytes());

		Wire.Out receipts = new Wire.Out();
		count = 0;
		for (Affiche a : list) {
			long last = 0;
			for (long t : a.receipts.values()) {
				last = Math.max(last, t);
			}
			if (last > receiptSince) {
				count++;
				receipts.u32(a.id).u32(last).u32(a.receipts.size());
				for (long id : a.receipts.keySet()) {
					receipts.u32(id);
				}
			}
		}
		appServer.pushPacket(s, 32012, new Wire.Out().u32(count).bytes(receipts.toBytes()).toBytes());

		Wire.Out reads = new Wire.Out();
		count = 0;
		for (Affiche a : list) {
			Long t = a.reads.get(me);
			if (t != null && t > readSince) {
				count++;
				reads.u32(a.id).u32(t);
			}
		}
		appServer.pushPacket(s, 32020, new Wire.Out().u32(count).bytes(reads.toBytes()).toBytes());
	}

	/** 32009 (transId, afficheId): the read receipt; 32010 (transId, state 0 ok / 1 unknown), then 32014 to the sender. */
	private void afficheReceipt(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long id = in.u32();
		long now = System.currentTimeMillis() / 1000;
		Affiche a;
		synchronized (this) {
			a = affiches.get(id);
			if (a != null && a.visibleTo(s.person.id) && !a.receipts.containsKey(s.person.id)) {
				a.receipts.put(s.person.id, now);
			}
		}
		appServer.push(s, 32010, new Wire.Out().u32(transId).u32(a == null ? 1 : 0).toBytes());
		if (a != null) {
			byte[] notice = new Wire.Out().u32(id).u32(s.person.id).u32(now).toBytes();
			for (Session t : appServer.sessionsOf(a.sender)) {
				appServer.push(t, 32014, notice);
			}
		}
	}

	/** 32015 (transId, afficheId): read; 32016 (transId, state), then 32018 (the id) to the reader's other sessions. */
	private void afficheRead(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long id = in.u32();
		Affiche a;
		synchronized (this) {
			a = affiches.get(id);
			if (a != null && a.visibleTo(s.person.id) && !a.reads.containsKey(s.person.id)) {
				a.reads.put(s.person.id, System.currentTimeMillis() / 1000);
			}
		}
		appServer.push(s, 32016, new Wire.Out().u32(transId).u32(a == null ? 1 : 0).toBytes());
		if (a != null) {
			for (Session t : appServer.sessionsOf(s.person.id)) {
				if (t != s) {
					appServer.push(t, 32018, new Wire.Out().u32(id).toBytes());
				}
			}
		}
	}

	// ---------------------------------------------------------------- MServer

	/** Runs under the MServer's lock when a session starts: pushes the notices kept for the account. */
	private void mailOnLogin(Session s) {
		List<byte[]> l = pendingMail.remove(s.person.id);
		if (l != null) {
			for (byte[] body : l) {
				mServer.push(s, 8, body);
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The content of a chat body (type, sender, receivers, style, content, ...). */
	private static String chatContent(byte[] body) {
		Wire.In in = new Wire.In(body, 0, body.length);
		int type = (int) in.u32();
		in.u32();
		long recvCount = in.u32();
		if (type != 4) {
			in.skip((int) recvCount * 4);
		} else {
			in.skip(8);
		}
		in.skip((int) in.u32());
		int len = (int) in.u32();
		byte[] b = new byte[len];
		System.arraycopy(body, in.pos(), b, 0, len);
		return new String(b, StandardCharsets.UTF_8);
	}

	private OrgData.Person person(String account) {
		OrgData.Person p = org.byAccount(account.trim().toLowerCase());
		if (p == null) {
			throw new IllegalArgumentException("no account " + account);
		}
		return p;
	}

	private long[] ids(String[] accounts) {
		long[] ids = new long[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			ids[i] = person(accounts[i]).id;
		}
		return ids;
	}

	private List<String> accounts(Iterable<Long> ids) {
		List<String> l = new ArrayList<String>();
		for (long id : ids) {
			l.add(org.byId(id).account);
		}
		return l;
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(Wire.utf8(s));
	}

	private static List<Long> ids(Properties p, String prefix) {
		TreeSet<Long> set = new TreeSet<Long>();
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith(prefix)) {
				int dot = k.indexOf('.', prefix.length());
				if (dot > prefix.length()) {
					set.add(Long.parseLong(k.substring(prefix.length(), dot)));
				}
			}
		}
		return new ArrayList<Long>(set);
	}

	private static long[] longs(String s) {
		s = s.trim();
		if (s.length() == 0) {
			return new long[0];
		}
		String[] parts = s.split(",");
		long[] r = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			r[i] = Long.parseLong(parts[i].trim());
		}
		return r;
	}
}
