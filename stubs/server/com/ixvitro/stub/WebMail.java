// Stands in for the organisation's mail system as the app reaches it: its parameters on the QServer
// (202 -> packet 203: update time, count, server type, server mode, login permission, PC feed,
// mobile feed) and its web API on the port-less host the server type names (type 1: "bim." + the
// domain, ZzyUtil.getPhpInterfaceUrl): the open key (GET /api/openkey/get/id/pm ->
// {"data":{"kid","kvalue"}}, a key this stub issues) and the webmail pages the app opens with it
// (/smart/site/readMailFromQ/... for one mail, /smart/site/loginBossmailQ/... for the inbox), which
// check the account's password code and the checksum made with an issued key.
package com.ixvitro.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class WebMail {

	/**
	 * Reply 203's parameters: server type 1 (web API on "bim." + domain), server mode 1 (not 2, as the
	 * login reply's organisation type 0 says), login permitted 1 (2 refuses), PC feed 1 and mobile feed
	 * 1 (on).
	 */
	static final int[] PARAMS = { 1, 1, 1, 1, 1 };
	/** The salt the app's checksums end with. */
	static final String SALT = "CHECKSUM_SALT_PLACEHOLDER";

	private final OrgData org;
	private final Notices notices;
	/** Issued open keys: kid -> kvalue. */
	private final Map<String, String> keys = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int nextKid = 1;

	private WebMail(OrgData org, Notices notices) {
		this.org = org;
		this.notices = notices;
	}

	/** 202 (the client's update time): 203 with the organisation's mail parameters. */
	static void orgConf(QServer q, Session s, UdpServer.Request r) {
		Wire.Out o = new Wire.Out().u32(q.org.time).u32(PARAMS.length);
		for (int p : PARAMS) {
			o.u32(p);
		}
		q.pushPacket(s, 203, o.toBytes());
	}

	static void register(WebApiServer web, OrgData org, Notices notices) {
		WebMail m = new WebMail(org, notices);
		web.on("/api/openkey/get/id/pm", m::openKey);
		web.on("/smart/site/", m::page);
	}

	private void openKey(HttpExchange x) throws IOException {
		String kid;
		String kvalue;
		synchronized (this) {
			kid = Integer.toString(nextKid++);
			kvalue = Long.toHexString(random.nextLong());
			keys.put(kid, kvalue);
		}
		reply(x, 200, "application/json", "{\"data\":{\"kid\":\"" + kid + "\",\"kvalue\":\"" + kvalue + "\"}}");
	}

	/** /smart/site/<page>/<name>/<value>/...: the mail (readMailFromQ) or the inbox (loginBossmailQ). */
	private void page(HttpExchange x) throws IOException {
		String[] parts = x.getRequestURI().getRawPath().substring("/smart/site/".length()).split("/");
		Map<String, String> v = new HashMap<String, String>();
		for (int i = 1; i + 1 < parts.length; i += 2) {
			v.put(parts[i], URLDecoder.decode(parts[i + 1], "UTF-8"));
		}
		String user = v.get("username");
		OrgData.Person p = user == null ? null : org.byAccount(user.toLowerCase());
		String kvalue;
		synchronized (this) {
			kvalue = keys.get(v.get("openkid"));
		}
		boolean one = "readMailFromQ".equals(parts[0]);
		if (p == null || kvalue == null || !(one || "loginBossmailQ".equals(parts[0]))) {
			reply(x, 404, "text/html", "<html><body>not found</body></html>");
			return;
		}
		String pcode = Wire.md5Hex(Wire.md5Hex(p.account) + Wire.md5Hex(p.password));
		String sum = Wire.md5Hex(user + v.get("pcode") + v.get("language")
				+ (one ? v.get("mailbox") + v.get("xmid") : "") + v.get("openkid") + kvalue + SALT);
		if (!pcode.equals(v.get("pcode")) || !sum.equals(v.get("checksum"))) {
			reply(x, 403, "text/html", "<html><body>denied</body></html>");
			return;
		}
		String body;
		if (one) {
			String[] mail = notices.mail(p.id, v.get("mailbox"), v.get("xmid"));
			if (mail == null) {
				reply(x, 404, "text/html", "<html><body>no such mail</body></html>");
				return;
			}
			body = "<h1>" + mail[1] + "</h1><p>From: " + mail[0] + "</p>";
		} else {
			body = "<h1>" + p.account + "</h1><p>INBOX</p>";
		}
		reply(x, 200, "text/html", "<html><body>" + body + "</body></html>");
	}

	private static void reply(HttpExchange x, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		OutputStream out = x.getResponseBody();
		out.write(b);
		out.close();
	}
}
