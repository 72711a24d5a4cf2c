package com.ixvitro.stub;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.ixvitro.stub.UdpServer.Request;

// The chat's other messages: the data link to an account's own PC (chat types 7 and 8), the BQ
// team's article pushes (256) and their catch-up (254/255), and location messages (245). The public methods act as the PC, the
// team or another user through the server's own delivery paths.
public final class ChatExtras {
	private final QServer q;

	/** Each article kept: the receiver's id, its time and its bytes, for the 254 catch-up. */
	private final List<Object[]> articles = new ArrayList<Object[]>();

	ChatExtras(QServer q) {
		this.q = q;
	}

	/** 254 (the time of the last article the client has): 255 with the account's later articles. */
	void teamArticles(Session s, Request r) {
		long since = r.body().u32();
		List<byte[]> later = new ArrayList<byte[]>();
		for (Object[] a : articles) {
			if ((Long) a[0] == s.person.id && (Long) a[1] > since) {
				later.add((byte[]) a[2]);
			}
		}
		Wire.Out o = new Wire.Out().u32(later.size());
		for (byte[] a : later) {
			o.bytes(a);
		}
		q.pushPacket(s, 255, o.toBytes());
	}

	/** account's PC sends text to the account's phone on the data link: a type 7 chat to its own id. */
	public void fromOwnPc(String account, String text) {
		OrgData.Person p = person(account);
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		byte[] body = new Wire.Out().u32(7).u32(p.id).u32(1).u32(p.id).u32(0).u32(content.length).bytes(content)
				.u32(0).u32(0).toBytes();
		Session pc = new Session(0, p, 1, 0, new InetSocketAddress(StubServers.HOST, 0));
		synchronized (q) {
			q.chat(pc, new Request(17, body, 0, body.length, UdpServer.nextSid(), System.currentTimeMillis() / 1000));
		}
	}

	/**
	 * The BQ team pushes an article to account (256: count, then per article time, sid, team id
	 * and the length-prefixed title, summary, picture url and link).
	 */
	public void teamArticle(String account, long teamId, String title, String summary, String picUrl, String url) {
		long time = System.currentTimeMillis() / 1000;
		Wire.Out o = new Wire.Out().u32(time).u32(UdpServer.nextSid()).u32(teamId);
		for (String s : new String[] { title, summary, picUrl, url }) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			o.u32(b.length).bytes(b);
		}
		byte[] article = o.toBytes();
		byte[] body = new Wire.Out().u32(1).bytes(article).toBytes();
		synchronized (q) {
			articles.add(new Object[] { person(account).id, time, article });
			for (Session s : q.sessionsOf(person(account).id)) {
				q.pushPacket(s, 256, body);
			}
		}
	}

	/**
	 * 245 (sender, type, for type 2 createId, chatId and the member ids, else the partner id, then
	 * longitude, latitude, zoom and address): each receiver gets it as 245 with its own receive id
	 * and the time before the body, and keeps it for the sync (22 single, 23 multi).
	 */
	void location(Session s, Request r) {
		Wire.In in = r.body();
		in.u32(); // sender id as the client wrote it
		int type = (int) in.u32();
		long createId = 0;
		long chatId = 0;
		Set<Long> ids = new LinkedHashSet<Long>();
		if (type == 2) {
			createId = in.u32();
			chatId = in.u32();
			long n = in.u32();
			for (long i = 0; i < n; i++) {
				ids.add(in.u32());
			}
		} else {
			ids.add(in.u32());
		}
		byte[] body = new byte[r.end - r.bodyOffset];
		System.arraycopy(r.data, r.bodyOffset, body, 0, body.length);
		long sender = s.person.id;
		for (long to : ids) {
			OrgData.Person p = q.org.byId(to);
			if (to == sender || p == null || p.isDeleted()) {
				continue;
			}
			ChatStore.Entry e = q.store.add(to, type == 2 ? 23 : 22, type == 2 ? createId : sender, chatId, 0,
					UdpServer.nextSid(), false, r.sidTime, body);
			for (Session t : q.sessionsOf(to)) {
				q.pushPacket(t, 245, new Wire.Out().sid(e.recvSid).u32(e.sendTime).bytes(e.body).toBytes());
			}
		}
	}

	/** from sends its position to to (a single chat) as its client does, through the relay above. */
	public void sendLocation(String from, String to, String longitude, String latitude, String zoom, String address) {
		OrgData.Person p = person(from);
		Wire.Out o = new Wire.Out().u32(p.id).u32(1).u32(person(to).id);
		for (String s : new String[] { longitude, latitude, zoom, address }) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			o.u32(b.length).bytes(b);
		}
		byte[] body = o.toBytes();
		Session s = new Session(0, p, 2, 0, new InetSocketAddress(StubServers.HOST, 0));
		synchronized (q) {
			location(s, new Request(245, body, 0, body.length, UdpServer.nextSid(), System.currentTimeMillis() / 1000));
		}
	}

	/** The addresses of the positions account received. */
	public List<String> locations(String account) {
		List<String> l = new ArrayList<String>();
		for (ChatStore.Entry e : q.store.after(person(account).id, 0)) {
			if (e.syncType == 22 || e.syncType == 23) {
				Wire.In in = new Wire.In(e.body, 0, e.body.length);
				in.u32();
				int type = (int) in.u32();
				long skip = 1;
				if (type == 2) {
					in.u32();
					in.u32();
					skip = in.u32();
				}
				for (long i = 0; i < skip; i++) {
					in.u32();
				}
				for (int i = 0; i < 3; i++) {
					in.fixed((int) in.u32());
				}
				l.add(in.fixed((int) in.u32()));
			}
		}
		return l;
	}

	private OrgData.Person person(String account) {
		OrgData.Person p = q.org.byAccount(account);
		if (p == null) {
			throw new IllegalArgumentException("no account " + account);
		}
		return p;
	}
}
