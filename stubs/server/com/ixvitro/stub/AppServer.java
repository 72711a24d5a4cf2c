// Stands in for the app's AppServer (route slot 11, UDP; feed and announcements): login 30002 ->
// 30003 with a security code, every datagram acked with 30001, heartbeat 30006, logout 30004.
// Feed and announcement commands are acked only, until they get entries in the dispatch table.
package com.ixvitro.stub;

import java.net.InetSocketAddress;

final class AppServer extends UdpServer {

	AppServer(OrgData org) {
		super("AppServer", org, 30001, 30006, 30002, 30003);
	}

	@Override
	protected void registerCommands() {
		on(30004, false, this::logout);
		FeedStore.of(org).registerApp(this);
	}

	@Override
	protected LoginRequest parseLogin(Wire.In in) {
		// SMessageAppLogin: header (seq 0, session 0), state, userName[260], pwd[36], version, maxCmd,
		// sourceType, token[65], deviceId[35], loginId
		LoginRequest q = new LoginRequest();
		in.skip(16);
		q.user = in.fixed(260);
		q.password = in.fixed(36);
		in.skip(6);
		q.sourceType = in.u16();
		in.skip(65 + 35);
		q.loginId = in.u32();
		return q;
	}

	@Override
	protected long newSecurityCode() {
		return randomCode();
	}

	@Override
	protected byte[] loginReplyBody(int ack, Session s, long[] last, InetSocketAddress from) {
		// SMessageAppLoginResult: ack, securityCode char[11]
		return new Wire.Out().u32(ack).fixed(s == null ? "" : Long.toString(s.securityCode), 11).toBytes();
	}

	private void logout(Session s, Request r) {
		endSession(s, "logout");
	}
}
