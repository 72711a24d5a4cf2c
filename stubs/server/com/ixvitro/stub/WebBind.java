// Stands in for the account part of the app's web API (port 80, reached through
// ZzyUtil.getPhpInterfaceUrl and service.example): binding a mobile with an SMS code, binding an
// email (a confirmation mail goes out), unbinding either, and changing the own name. Form posts
// (id, org_id, user_id, pcode = md5(md5(user_id) + md5(password)), ochecksum); replies are JSON
// {"ret", "msg", "data"}, ret 0 = done. The SMS codes sent are kept, as the user's phone receives them,
// and printed to the stub's log with each call's answer.
package com.ixvitro.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class WebBind {

	static final int OK = 0;
	static final int NOT_AUTHORISED = 1;
	static final int EMAIL_REPEAT = 2000;
	static final int EMAIL_HAS_BIND = 2001;
	static final int MOBILE_HAS_BIND = 2002;
	static final int MOBILE_REPEAT = 2003;
	static final int CODE_OVER_THREE = 2007;
	static final int CODE_ERROR = 2009;
	static final int CODE_OVER_DATE = 2010;
	static final int NAME_NOT_VALID = 2013;
	/** An SMS code is good for ten minutes and three tries. */
	static final long CODE_LIFE_MS = 10 * 60 * 1000;
	static final int CODE_TRIES = 3;

	private final OrgData org;
	private final SecureRandom random = new SecureRandom();
	/** SMS code sent, per mobile number (the phone's inbox: the latest one). */
	private final Map<String, String> smsInbox = new HashMap<String, String>();
	/** Per person: the mobile waiting for its code, the code, when it was sent and the tries left. */
	private final Map<Long, Object[]> pendingMobile = new HashMap<Long, Object[]>();
	/** Per person: the email a confirmation mail went to. */
	private final Map<Long, String> pendingEmail = new HashMap<Long, String>();

	private WebBind(OrgData org) {
		this.org = org;
	}

	static WebBind register(WebApiServer web, OrgData org) {
		final WebBind b = new WebBind(org);
		web.on("/api/account/bindMobile", e -> b.answer(e, "bindMobile"));
		web.on("/api/account/checkSmsAuthCode", e -> b.answer(e, "checkSmsAuthCode"));
		web.on("/api/account/unbindMobile", e -> b.answer(e, "unbindMobile"));
		web.on("/api/account/bindEmail", e -> b.answer(e, "bindEmail"));
		web.on("/api/account/unbindEmail", e -> b.answer(e, "unbindEmail"));
		web.on("/api/index.php", e -> b.answer(e, query(e).get("r")));
		return b;
	}

	/** The last SMS code sent to this mobile number, or null. */
	public synchronized String smsTo(String mobile) {
		return smsInbox.get(mobile);
	}

	/** The mobile bound to the person ("" = none). */
	public String boundMobile(long personId) {
		return org.byId(personId).bindMobile;
	}

	/** The email bound to the person ("" = none). */
	public String boundEmail(long personId) {
		return org.byId(personId).bindEmail;
	}

	/** The email a confirmation mail was sent to for the person, or null. */
	public synchronized String emailToConfirm(long personId) {
		return pendingEmail.get(personId);
	}

	private void answer(HttpExchange e, String call) throws IOException {
		Map<String, String> f = form(e);
		int ret;
		String msg;
		synchronized (this) {
			OrgData.Person p = person(f);
			if (p == null) {
				ret = NOT_AUTHORISED;
				msg = "not authorised";
			} else if ("bindMobile".equals(call)) {
				String mobile = f.getOrDefault("mobile", "");
				if (mobile.equals(p.bindMobile)) {
					ret = MOBILE_REPEAT;
					msg = "this mobile is already bound to you";
				} else if (mobileTaken(mobile)) {
					ret = MOBILE_HAS_BIND;
					msg = "this mobile is bound to another account";
				} else {
					String code = String.format("%06d", random.nextInt(1000000));
					pendingMobile.put(p.id, new Object[] { mobile, code, System.currentTimeMillis(), CODE_TRIES });
					smsInbox.put(mobile, code);
					log("SMS to " + mobile + ": your code is " + code);
					ret = OK;
					msg = "code sent";
				}
			} else if ("checkSmsAuthCode".equals(call)) {
				Object[] w = pendingMobile.get(p.id);
				String mobile = f.getOrDefault("mobile", "");
				if (w == null || !w[0].equals(mobile) || System.currentTimeMillis() - (Long) w[2] > CODE_LIFE_MS) {
					ret = CODE_OVER_DATE;
					msg = "the code has expired";
				} else if (!w[1].equals(f.get("auth_code"))) {
					w[3] = (Integer) w[3] - 1;
					if ((Integer) w[3] <= 0) {
						pendingMobile.remove(p.id);
						ret = CODE_OVER_THREE;
						msg = "too many wrong codes";
					} else {
						ret = CODE_ERROR;
						msg = "wrong code";
					}
				} else if (mobileTaken(mobile)) {
					ret = MOBILE_HAS_BIND;
					msg = "this mobile is bound to another account";
				} else {
					pendingMobile.remove(p.id);
					p.bindMobile = mobile;
					changed(p);
					ret = OK;
					msg = "bound";
				}
			} else if ("unbindMobile".equals(call)) {
				p.bindMobile = "";
				changed(p);
				ret = OK;
				msg = "unbound";
			} else if ("bindEmail".equals(call)) {
				String email = f.getOrDefault("email", "").toLowerCase();
				if (email.equals(p.bindEmail)) {
					ret = EMAIL_REPEAT;
					msg = "this email is already bound to you";
				} else if (emailTaken(email)) {
					ret = EMAIL_HAS_BIND;
					msg = "this email is bound to another account";
				} else {
					pendingEmail.put(p.id, email);
					log("a mail to " + email + " asks to confirm it for " + p.name);
					ret = OK;
					msg = "a confirmation mail was sent";
				}
			} else if ("unbindEmail".equals(call)) {
				p.bindEmail = "";
				pendingEmail.remove(p.id);
				changed(p);
				ret = OK;
				msg = "unbound";
			} else if ("account/changeName".equals(call)) {
				String name = f.getOrDefault("name", "").trim();
				if (name.length() == 0 || name.length() > 32) {
					ret = NAME_NOT_VALID;
					msg = "name not valid";
				} else {
					p.name = name;
					changed(p);
					ret = OK;
					msg = "changed";
				}
			} else {
				e.sendResponseHeaders(404, -1);
				e.close();
				return;
			}
		}
		log(call + " for " + f.get("user_id") + ": " + ret + " " + msg);
		byte[] body = ("{\"ret\":" + ret + ",\"msg\":\"" + msg + "\",\"data\":\"\"}").getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		e.sendResponseHeaders(200, body.length);
		OutputStream out = e.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void log(String msg) {
		if (UdpServer.verbose) {
			System.out.println("[web] " + msg);
		}
	}

	/** The person the form names in this organisation, if pcode proves the password; else null. */
	private OrgData.Person person(Map<String, String> f) {
		if (!Long.toString(org.orgId).equals(f.get("org_id"))) {
			return null;
		}
		OrgData.Person p;
		try {
			p = org.byId(Long.parseLong(f.getOrDefault("user_id", "")));
		} catch (NumberFormatException x) {
			return null;
		}
		if (p == null || p.isDeleted()
				|| !Wire.md5Hex(Wire.md5Hex(Long.toString(p.id)) + Wire.md5Hex(p.password)).equals(f.get("pcode"))) {
			return null;
		}
		return p;
	}

	private boolean mobileTaken(String mobile) {
		for (OrgData.Person x : org.persons.values()) {
			if (mobile.equals(x.bindMobile)) {
				return true;
			}
		}
		return false;
	}

	private boolean emailTaken(String email) {
		for (OrgData.Person x : org.persons.values()) {
			if (email.equals(x.bindEmail)) {
				return true;
			}
		}
		return false;
	}

	/** A new update time, so other accounts get the change with their next 81 / 83. */
	private static void changed(OrgData.Person p) {
		p.updated = Math.max(p.updated + 1, System.currentTimeMillis() / 1000);
	}

	private static Map<String, String> form(HttpExchange e) throws IOException {
		InputStream in = e.getRequestBody();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return decode(new String(b.toByteArray(), StandardCharsets.ISO_8859_1));
	}

	private static Map<String, String> query(HttpExchange e) {
		String q = e.getRequestURI().getRawQuery();
		return decode(q == null ? "" : q);
	}

	private static Map<String, String> decode(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException x) {
					throw new IllegalStateException(x);
				}
			}
		}
		return m;
	}
}
