// Stands in for the other account of a chat-media job: sends a picture or an offline file as that
// person through the servers' own paths (the file goes to the attachment server or the offline-file
// proxy as the sender's client would put it, the chat message or file notice goes through the
// QServer's delivery), tells a sender that its offline file was received, and reads back what an
// account was sent (from the QServer's message store) and the files the servers hold.
package com.ixvitro.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class MediaPeer {

	/** One message an account was sent: the chat content and its first attachment, or a file notice. */
	public static final class Received {
		public long from;
		public String content = "";
		public long fileId;
		public long size;
		public String name = "";
		/** True for an offline-file notice (41), false for a chat message (17). */
		public boolean offlineFile;

		@Override
		public String toString() {
			return (offlineFile ? "file " : "chat ") + from + " \"" + content + "\" " + fileId + " " + name + " " + size;
		}
	}

	private final QServer q;
	private final AttachServer attach;
	private final OfflineFileServer offline;
	private long nextFileId = 5000;

	MediaPeer(QServer q, AttachServer attach, OfflineFileServer offline) {
		this.q = q;
		this.attach = attach;
		this.offline = offline;
	}

	/** The sender uploads a picture to the attachment server and sends it in a single chat; returns its file id. */
	public long sendPicture(String fromAccount, String toAccount, byte[] picture) throws IOException {
		OrgData.Person from = q.org.byAccount(fromAccount);
		OrgData.Person to = q.org.byAccount(toAccount);
		long fileId = nextFileId++;
		attach.putFile(from.id, fileId, picture);
		byte[] content = ("[\\INSPICID:" + fileId + "]").getBytes(StandardCharsets.UTF_8);
		byte[] name = (from.id + "_" + fileId).getBytes(StandardCharsets.UTF_8);
		byte[] body = new Wire.Out().u32(1).u32(from.id).u32(1).u32(to.id).u32(0).u32(content.length).bytes(content)
				.u32(1).u32(4).u32(fileId).u32(picture.length).u32(name.length).bytes(name).u32(0).toBytes();
		Session phantom = new Session(0, from, 4, 0, null);
		synchronized (q) {
			q.chat(phantom, new UdpServer.Request(17, body, 0, body.length, UdpServer.nextSid(), System.currentTimeMillis() / 1000));
		}
		return fileId;
	}

	/** The sender sends a text in a single chat (no attachment). */
	public void sendText(String fromAccount, String toAccount, String text) {
		OrgData.Person from = q.org.byAccount(fromAccount);
		OrgData.Person to = q.org.byAccount(toAccount);
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		byte[] body = new Wire.Out().u32(1).u32(from.id).u32(1).u32(to.id).u32(0).u32(content.length).bytes(content)
				.u32(0).u32(0).toBytes();
		Session phantom = new Session(0, from, 4, 0, null);
		synchronized (q) {
			q.chat(phantom, new UdpServer.Request(17, body, 0, body.length, UdpServer.nextSid(), System.currentTimeMillis() / 1000));
		}
	}

	/** The sender uploads a file to the offline-file proxy and sends the notice 41; returns its file id. */
	public long sendFile(String fromAccount, String toAccount, String fileName, byte[] data) {
		OrgData.Person from = q.org.byAccount(fromAccount);
		OrgData.Person to = q.org.byAccount(toAccount);
		long fileId = nextFileId++;
		offline.putFile(from.id, fileId, data);
		synchronized (q) {
			FileNoticeCommands.deliver(q, from.id, to.id, fileId, data.length, fileName, System.currentTimeMillis() / 1000);
		}
		return fileId;
	}

	/** The account has downloaded the offline file of this notice: its client's receipt 270 (sent from a phone). */
	public void fileReceived(String account, Received notice) {
		long from = q.org.byAccount(account).id;
		byte[] body = new Wire.Out().u32(from).u32(notice.from).u32(notice.fileId).u32(notice.size >>> 32).u32(notice.size & 0xFFFFFFFFL)
				.u32(0).u32(0).u32(System.currentTimeMillis() / 1000).u16(0).u16(2).fixed(notice.name, 256).toBytes();
		synchronized (q) {
			FileNoticeCommands.passReceipt(q, from, notice.from, body);
		}
	}

	/** What the account was sent (chat messages and file notices), oldest first. */
	public List<Received> received(String account) {
		OrgData.Person p = q.org.byAccount(account);
		List<Received> l = new ArrayList<Received>();
		for (ChatStore.Entry e : q.store.after(p.id, 0)) {
			if (e.syncType == FileNoticeCommands.SYNC_SINGLE_FILE) {
				Wire.In in = new Wire.In(e.body, 12 + 12, e.body.length);
				Received r = new Received();
				r.offlineFile = true;
				r.from = in.u32();
				in.u32();
				r.fileId = in.u32();
				r.size = (in.u32() << 32) | in.u32();
				r.name = in.fixed(1024);
				l.add(r);
			} else if (e.syncType == 1) {
				l.add(parseChat(e.body));
			}
		}
		l.removeIf(r -> r.from == p.id); // the account's own copies of what it sent
		return l;
	}

	/** A chat body as ChatMessageManager reads it (single chat: one receiver id). */
	private static Received parseChat(byte[] body) {
		Wire.In in = new Wire.In(body, 0, body.length);
		Received r = new Received();
		in.u32();
		r.from = in.u32();
		long count = in.u32();
		in.skip((int) (4 * count));
		in.skip((int) in.u32()); // style
		int contentLen = (int) in.u32();
		r.content = new String(body, in.pos(), contentLen, StandardCharsets.UTF_8);
		in.skip(contentLen);
		if (in.u32() > 0) {
			int idLen = (int) in.u32();
			if (idLen == 4) {
				r.fileId = in.u32();
			} else {
				in.skip(idLen);
			}
			r.size = in.u32();
			int nameLen = (int) in.u32();
			r.name = new String(body, in.pos(), nameLen, StandardCharsets.UTF_8);
		}
		return r;
	}

	/** The picture or voice clip the attachment server holds for a sender's file id (whole), or null. */
	public byte[] attachment(String fromAccount, long fileId) {
		long from = q.org.byAccount(fromAccount).id;
		return attach.isComplete(from, fileId) ? attach.file(from, fileId) : null;
	}

	/** The offline file the proxy holds for a sender's file id (whole), or null. */
	public byte[] offlineFile(String fromAccount, long fileId) {
		long from = q.org.byAccount(fromAccount).id;
		return offline.isComplete(from, fileId) ? offline.file(from, fileId) : null;
	}

	/** The offline-file proxy moves only this many bytes per tenth of a second (0: no limit), a slow line. */
	public void slowOfflineFiles(int bytesPerTenth) {
		offline.pace = bytesPerTenth;
	}
}
