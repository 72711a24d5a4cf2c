// Stands in for the QServer's offline-file notices: 41 / 225 from the sender (after its upload to the
// offline-file proxy) is pushed as 41 (receive id, time, from, to, fileId, size, name[1024]) to the
// receiver's sessions and kept in the message store as sync type 4 for a later sync. 270 from the
// receiver after its download is passed on to the file's sender in the same way (pushed as 270, kept
// as sync type 26).
package com.ixvitro.stub;

final class FileNoticeCommands {

	static final int SYNC_SINGLE_FILE = 4;
	static final int SYNC_FILE_RECEIVED = 26;

	private FileNoticeCommands() {
	}

	/** 41 / 225: from, to, fileId, sizeHigh, sizeLow, fileName[1024]. */
	static void fileNotice(QServer q, Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long from = s.person.id;
		in.u32();
		long to = in.u32();
		long fileId = in.u32();
		long sizeHigh = in.u32();
		long sizeLow = in.u32();
		String name = in.fixed(1024);
		deliver(q, from, to, fileId, (sizeHigh << 32) | sizeLow, name, r.sidTime);
	}

	/** Pushes the notice to the receiver and stores it; the body after the header as 41 carries it. */
	static void deliver(QServer q, long from, long to, long fileId, long size, String name, long time) {
		OrgData.Person p = q.org.byId(to);
		if (p == null || p.isDeleted() || to == from) {
			return;
		}
		long sid = UdpServer.nextSid();
		byte[] body = new Wire.Out().u32(sid >>> 32).u32(sid & 0xFFFFFFFFL).u32(time).u32(from).u32(to).u32(fileId)
				.u32(size >>> 32).u32(size & 0xFFFFFFFFL).fixed(name, 1024).toBytes();
		q.store.add(to, SYNC_SINGLE_FILE, from, 0, 0, sid, false, time, Wire.message(41, 0, 0, body));
		for (Session t : q.sessionsOf(to)) {
			q.push(t, 41, body);
		}
		q.log("offline file " + fileId + " (" + name + ", " + size + " bytes) from " + from + " to " + to);
	}

	/** 270: from, to, fileId, sizeHigh, sizeLow, sidHigh, sidLow, time, ack u16, recvType u16, fileName[256]. */
	static void fileReceived(QServer q, Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		in.u32();
		long to = in.u32();
		byte[] body = new byte[r.end - r.bodyOffset];
		System.arraycopy(r.data, r.bodyOffset, body, 0, body.length);
		passReceipt(q, s.person.id, to, body);
	}

	/** Pushes the receipt to the file's sender and stores it, a new receive id in its sid fields. */
	static void passReceipt(QServer q, long from, long to, byte[] body) {
		OrgData.Person p = q.org.byId(to);
		if (p == null || p.isDeleted() || to == from) {
			return;
		}
		long sid = UdpServer.nextSid();
		byte[] b = new Wire.Out().bytes(body, 0, 20).u32(sid >>> 32).u32(sid & 0xFFFFFFFFL).bytes(body, 28, body.length - 28).toBytes();
		q.store.add(to, SYNC_FILE_RECEIVED, from, 0, 0, sid, false, System.currentTimeMillis() / 1000, Wire.message(270, 0, 0, b));
		for (Session t : q.sessionsOf(to)) {
			q.push(t, 270, b);
		}
		q.log("file received by " + from + ", told " + to);
	}
}
