// Stands in for the read state of the app's QServer: 215 (an account read a chat up to a message
// id on one device) marks the account's stored messages read, is relayed unchanged to the
// account's other sessions and is logged; 217 (the client's last read-state time) is answered with
// 218, the states logged for the account since then.
package com.ixvitro.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReadStateCommands {

	/** One chat read up to sid. */
	private static final class State {
		long owner;
		int mode;
		long createId;
		long chatId;
		long sid;
		long time;
	}

	private final QServer q;
	private final List<State> log = new ArrayList<State>();

	ReadStateCommands(QServer q) {
		this.q = q;
	}

	/** 215: count, then per state its mode and items (SendChatReadStateMessage). */
	void set(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long count = in.u32();
		long now = System.currentTimeMillis() / 1000;
		for (long i = 0; i < count; i++) {
			int mode = (int) in.u32();
			if (mode == 12 || mode == 13) {
				in.sid();
				continue;
			}
			long items = in.u32();
			for (long j = 0; j < items; j++) {
				State st = new State();
				st.owner = s.person.id;
				st.mode = mode;
				if (mode == 1 || mode == 2 || mode == 3 || mode == 18 || mode == 14) {
					st.createId = in.u32();
				}
				if (mode == 2) {
					st.chatId = in.u32();
				}
				st.sid = in.sid();
				st.time = now;
				log.add(st);
				markRead(st);
			}
		}
		byte[] body = new byte[r.end - r.bodyOffset];
		System.arraycopy(r.data, r.bodyOffset, body, 0, body.length);
		for (Session other : q.sessionsOf(s.person.id)) {
			if (other != s) {
				q.pushPacket(other, 215, body);
			}
		}
		q.log(s.person.account + " read state " + count);
	}

	/** Marks the owner's stored messages of the state's chat up to its sid read. */
	private void markRead(State st) {
		for (ChatStore.Entry e : q.store.after(st.owner, 0)) {
			boolean sameChat;
			switch (st.mode) {
			case 1:
			case 3:
				sameChat = e.syncType == st.mode && e.createId == st.createId;
				break;
			case 2:
				sameChat = e.syncType == 2 && e.createId == st.createId && e.chatId == st.chatId;
				break;
			default:
				sameChat = e.syncType == st.mode;
			}
			if (sameChat && e.recvSid <= st.sid) {
				e.read = true;
			}
		}
	}

	/** 217 (ack = the client's last read-state time) -> 218: now, then the states logged since, per mode. */
	void sync(Session s, UdpServer.Request r) {
		long since = r.body().u32();
		Map<Integer, List<State>> byMode = new LinkedHashMap<Integer, List<State>>();
		for (State st : log) {
			// the modes 218 carries as counted lists (14 and 18 it does not carry)
			boolean carried = st.mode == 1 || st.mode == 2 || st.mode == 3 || st.mode == 8 || st.mode == 9
					|| st.mode == 10;
			if (st.owner == s.person.id && st.time > since && carried) {
				List<State> l = byMode.get(st.mode);
				if (l == null) {
					l = new ArrayList<State>();
					byMode.put(st.mode, l);
				}
				l.add(st);
			}
		}
		Wire.Out o = new Wire.Out().u32(System.currentTimeMillis() / 1000).u32(byMode.size());
		for (Map.Entry<Integer, List<State>> m : byMode.entrySet()) {
			o.u32(m.getKey()).u32(m.getValue().size());
			for (State st : m.getValue()) {
				if (st.mode == 1 || st.mode == 2 || st.mode == 3) {
					o.u32(st.createId);
				}
				if (st.mode == 2) {
					o.u32(st.chatId);
				}
				o.sid(st.sid);
			}
		}
		q.pushPacket(s, 218, o.toBytes());
	}
}
