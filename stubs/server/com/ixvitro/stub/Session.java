// Stands in for a login session on one of the app's UDP servers (QServer, AppServer, MServer): the
// account, the client's address, the security code, the client's last processed sequence number,
// and the server's own numbered send queue (stop-and-wait, resent until the client acks).
package com.ixvitro.stub;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;

final class Session {

	/** One queued server datagram and its (unmasked) sequence number. */
	static final class Outgoing {
		final long seq;
		final byte[] datagram;
		int sends;
		long lastSent;

		Outgoing(long seq, byte[] datagram) {
			this.seq = seq;
			this.datagram = datagram;
		}
	}

	final long id;
	final OrgData.Person person;
	final int sourceType;
	final long securityCode;
	final long loginTime;
	volatile InetSocketAddress address;
	long lastActive;

	/** Highest client sequence number already processed; the client starts at 1 after each login. */
	long lastClientSeq;
	/** The server's sequence counter: the first message after login carries 1. */
	long nextServerSeq = 1;
	final ArrayDeque<Outgoing> queue = new ArrayDeque<Outgoing>();

	/** Client packet being reassembled (fragments of one message, in order). */
	ByteArrayOutputStream assembling;
	/** The id handed out in the 208 ack of the client message now being received, its seq and time. */
	long pendingSid;
	long pendingSidSeq = -1;
	long pendingSidTime;

	Session(long id, OrgData.Person person, int sourceType, long securityCode, InetSocketAddress address) {
		this.id = id;
		this.person = person;
		this.sourceType = sourceType;
		this.securityCode = securityCode;
		this.address = address;
		this.loginTime = System.currentTimeMillis() / 1000;
		this.lastActive = System.currentTimeMillis();
	}

	/** Source types 0 and 1 are the PC client; the others are phones. */
	boolean isPc() {
		return sourceType == 0 || sourceType == 1;
	}

	@Override
	public String toString() {
		return "session " + id + " (" + person.account + " from " + address + ")";
	}
}
