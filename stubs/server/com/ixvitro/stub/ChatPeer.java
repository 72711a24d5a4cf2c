// Stands in for the other account of a chat job (the app runs one account at a time): a stub account
// sends a chat as its own client would (the chat body the receivers parse, through the QServer's own
// relay and store, so logged-in receivers get packet 17 and the others get it by sync), and what the
// app's account sent is read back from the QServer's message store.
package com.ixvitro.stub;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ChatPeer {

	/** One stored chat message as its receiver's copy holds it. */
	public static final class Message {
		public int type;
		public long sender;
		public List<Long> receivers = new ArrayList<Long>();
		public String content;
		/** Attachment file ids and names, in order. */
		public List<Long> fileIds = new ArrayList<Long>();
		public List<String> fileNames = new ArrayList<String>();
		/** @ items: the user ids. */
		public List<Long> atIds = new ArrayList<Long>();
		public boolean read;
		public long recvSid;

		@Override
		public String toString() {
			return "chat type " + type + " from " + sender + " to " + receivers + ": " + content + " files " + fileNames
					+ (read ? " (read)" : "");
		}
	}

	private final QServer qServer;
	private final OrgData org;
	private final AttachServer attach;

	ChatPeer(QServer qServer, OrgData org, AttachServer attach) {
		this.qServer = qServer;
		this.org = org;
		this.attach = attach;
	}

	/** The account's id in the stub's data. */
	public long idOf(String account) {
		return person(account).id;
	}

	/** from sends to a text (faces as their codes, e.g. "[/:ZAN]") as a single chat. */
	public void sendText(String from, String to, String content) {
		send(from, to, content, 0, 0, null);
	}

	/**
	 * from sends to a voice clip of some seconds as its client does: the clip goes to the attachment
	 * server under fileId, then a single chat whose content references it and gives its length
	 * ("[\\INSAUDIOID:id][seconds]"), with the clip as its one attachment (named senderId_fileId).
	 */
	public void sendVoice(String from, String to, long fileId, int seconds, byte[] clip) {
		long sender = person(from).id;
		attach.putFile(sender, fileId, clip);
		send(from, to, "[\\INSAUDIOID:" + fileId + "][" + seconds + "]", fileId, clip.length, sender + "_" + fileId);
	}

	private void send(String from, String to, String content, long fileId, int size, String fileName) {
		OrgData.Person sender = person(from);
		Wire.Out o = new Wire.Out().u32(1).u32(sender.id).u32(1).u32(person(to).id);
		o.u32(0); // no style
		byte[] text = content.getBytes(StandardCharsets.UTF_8);
		o.u32(text.length).bytes(text);
		if (fileName == null) {
			o.u32(0);
		} else {
			byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
			o.u32(1).u32(4).u32(fileId).u32(size).u32(name.length).bytes(name);
		}
		o.u32(0); // no @ items
		byte[] body = o.toBytes();
		Session s = new Session(0, sender, 4, 0, new InetSocketAddress(StubServers.HOST, 0));
		synchronized (qServer) {
			qServer.chat(s, new UdpServer.Request(17, body, 0, body.length, UdpServer.nextSid(),
					System.currentTimeMillis() / 1000));
		}
	}

	/**
	 * account reads its single chat with peer on another device (its PC): that device's 215, up to
	 * the last message peer sent, through the QServer's read-state path.
	 */
	public void readOnOtherDevice(String account, String peer) {
		long peerId = person(peer).id;
		long sid = 0;
		for (ChatStore.Entry e : qServer.store.after(person(account).id, 0)) {
			if (e.syncType == 1 && e.createId == peerId) {
				sid = Math.max(sid, e.recvSid);
			}
		}
		byte[] body = new Wire.Out().u32(1).u32(1).u32(1).u32(peerId).sid(sid).toBytes();
		Session s = new Session(0, person(account), 1, 0, new InetSocketAddress(StubServers.HOST, 0));
		synchronized (qServer) {
			qServer.readState.set(s, new UdpServer.Request(215, body, 0, body.length, 0, System.currentTimeMillis() / 1000));
		}
	}

	/** The file (voice clip, picture) a client uploaded to the attachment server under fileId, or null. */
	public byte[] uploaded(long fileId) {
		return attach.get(fileId);
	}

	/** The chats the account's store holds for it (sent to it, or its own copies), oldest first. */
	public List<Message> stored(String account) {
		List<Message> l = new ArrayList<Message>();
		for (ChatStore.Entry e : qServer.store.after(person(account).id, 0)) {
			l.add(parse(e));
		}
		return l;
	}

	/** The chats the account received from sender (its own copies left out). */
	public List<Message> received(String account, String sender) {
		List<Message> l = new ArrayList<Message>();
		long from = person(sender).id;
		for (Message m : stored(account)) {
			if (m.sender == from) {
				l.add(m);
			}
		}
		return l;
	}

	private static Message parse(ChatStore.Entry e) {
		Message m = new Message();
		m.read = e.read;
		m.recvSid = e.recvSid;
		Wire.In in = new Wire.In(e.body, 0, e.body.length);
		m.type = (int) in.u32();
		m.sender = in.u32();
		int count = (int) in.u32();
		if (m.type == 2) {
			in.u32();
			in.u32();
			count -= 2;
		}
		for (int i = 0; i < count; i++) {
			m.receivers.add(in.u32());
		}
		in.skip((int) in.u32());
		int textLen = (int) in.u32();
		m.content = new String(e.body, in.pos(), textLen, StandardCharsets.UTF_8);
		in.skip(textLen);
		long files = in.u32();
		for (long i = 0; i < files; i++) {
			in.u32();
			m.fileIds.add(in.u32());
			in.u32();
			int len = (int) in.u32();
			m.fileNames.add(new String(e.body, in.pos(), len, StandardCharsets.UTF_8));
			in.skip(len);
		}
		long ats = in.u32();
		for (long i = 0; i < ats; i++) {
			in.u16();
			m.atIds.add(in.u32());
		}
		return m;
	}

	private OrgData.Person person(String account) {
		OrgData.Person p = org.byAccount(account);
		if (p == null) {
			throw new IllegalArgumentException("no account " + account);
		}
		return p;
	}
}
