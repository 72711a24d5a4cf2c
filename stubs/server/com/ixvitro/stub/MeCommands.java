// Stands in for the QServer commands of the "Me" screens: the own profile edit (11) and the avatar
// upload (39 small, 127 big picture). Tests read what the server keeps through its public methods.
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

	private MeCommands(QServer server) {
		this.server = server;
	}

	/** Adds the commands to the server's dispatch table. */
	static MeCommands register(QServer server) {
		MeCommands me = new MeCommands(server);
		server.on(11, true, me::editCard);
		server.on(39, true, (s, r) -> me.avatar(s, r, 0));
		server.on(127, true, (s, r) -> me.avatar(s, r, 1));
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
