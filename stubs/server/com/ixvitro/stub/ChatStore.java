// Stands in for the message store of the app's QServer: every chat message is kept per receiving
// account (and a copy for the sender's other devices) with its message ids, so that it can be pushed
// at once or listed and fetched by the client's message sync (211/212, 213/214). Kept in memory.
package com.ixvitro.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatStore {

	static final class Entry {
		long owner;
		/** The sync message type (MessageType: 1 single, 2 multi-chat, 3 group, 8 broadcast, 18 own devices). */
		int syncType;
		long createId;
		long chatId;
		/** The id the sender got in its 208 ack (only on the sender's own copy), else 0. */
		long sendSid;
		long recvSid;
		boolean read;
		long sendTime;
		/** The chat body exactly as the sender sent it. */
		byte[] body;
	}

	private final Map<Long, List<Entry>> byOwner = new HashMap<Long, List<Entry>>();

	synchronized Entry add(long owner, int syncType, long createId, long chatId, long sendSid, long recvSid, boolean read,
			long sendTime, byte[] body) {
		Entry e = new Entry();
		e.owner = owner;
		e.syncType = syncType;
		e.createId = createId;
		e.chatId = chatId;
		e.sendSid = sendSid;
		e.recvSid = recvSid;
		e.read = read;
		e.sendTime = sendTime;
		e.body = body;
		List<Entry> l = byOwner.get(owner);
		if (l == null) {
			l = new ArrayList<Entry>();
			byOwner.put(owner, l);
		}
		l.add(e);
		return e;
	}

	/** The owner's entries with a receive id above sid, oldest first. */
	synchronized List<Entry> after(long owner, long sid) {
		List<Entry> r = new ArrayList<Entry>();
		List<Entry> l = byOwner.get(owner);
		if (l != null) {
			for (Entry e : l) {
				if (e.recvSid > sid) {
					r.add(e);
				}
			}
		}
		return r;
	}

	synchronized Entry get(long owner, long recvSid) {
		List<Entry> l = byOwner.get(owner);
		if (l != null) {
			for (Entry e : l) {
				if (e.recvSid == recvSid) {
					return e;
				}
			}
		}
		return null;
	}

	/** The smallest receive id the store still holds for the owner, or 0. */
	synchronized long minSid(long owner) {
		List<Entry> l = byOwner.get(owner);
		return l == null || l.isEmpty() ? 0 : l.get(0).recvSid;
	}
}
