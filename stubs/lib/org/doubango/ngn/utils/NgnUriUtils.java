/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnUriUtils: makes a valid SIP URI out of what the user dialled.
 */
package org.doubango.ngn.utils;

public class NgnUriUtils {

	/** "sip:user@host" kept as it is, "user@host" gets the scheme; null when there is no user@host. */
	public static String makeValidSipUri(String uri) {
		if (uri == null || uri.trim().length() == 0) {
			return null;
		}
		String u = uri.trim();
		if (!u.startsWith("sip:") && !u.startsWith("sips:")) {
			u = "sip:" + u;
		}
		int at = u.indexOf('@');
		int colon = u.indexOf(':');
		if (at <= colon + 1 || at == u.length() - 1) {
			return null;
		}
		return u;
	}
}
