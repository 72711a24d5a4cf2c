// Stands in for the app's MServer (route slot 10, UDP; new-mail notices): login 10 -> reply with
// ack, every datagram acked with 0, heartbeat 12, logout 21. It hands out no security code (the
// client never reads one from this server).
package com.ixvitro.stub;

import java.net.InetSocketAddress;

final class MServer extends UdpServer {

	MServer(OrgData org) {
		// the reply cmd is 11: cmd 10 from the server would mean "log in again" to the client
		super("MServer", org, 0, 12, 10, 11);
	}

	@Override
	protected void registerCommands() {
		on(21, false, this::logout);
	}

	@Override
	protected LoginRequest parseLogin(Wire.In in) {
		// MserverLoginMessage: header (seq 0, session 0), username[260], password[36], version u16,
		// type u16, sourceType u16, pad, loginId, token[65], deviceId[33]
		LoginRequest q = new LoginRequest();
		in.skip(12);
		q.user = in.fixed(260);
		q.password = in.fixed(36);
		in.skip(4);
		q.sourceType = in.u16();
		in.skip(2);
		q.loginId = in.u32();
		return q;
	}

	@Override
	protected long newSecurityCode() {
		return 0;
	}

	@Override
	protected byte[] loginReplyBody(int ack, Session s, long[] last, InetSocketAddress from) {
		// SMessageMServerLoginResult: ack
		return new Wire.Out().u32(ack).toBytes();
	}

	/** Run when a session starts (Notices pushes the new-mail notices kept for the account). */
	java.util.function.Consumer<Session> loginHook;

	@Override
	protected void onLogin(Session s) {
		if (loginHook != null) {
			loginHook.accept(s);
		}
	}

	private void logout(Session s, Request r) {
		endSession(s, "logout");
	}
}
