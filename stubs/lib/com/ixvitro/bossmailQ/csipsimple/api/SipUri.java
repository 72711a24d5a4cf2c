/*
 * Stand-in for SipUri of the SIP library (CSipSimple-style api): SIP address helpers. Only the
 * methods the app calls. A contact looks like  "Display Name" <sip:user@domain;params>.
 */
package com.ixvitro.bossmailQ.csipsimple.api;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SipUri {

	private static final Pattern SIP_CONTACT_PATTERN = Pattern
			.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?(sips?):([^@>]+)@([^>;]+)(?:[^>]*)(?:>)?$");

	private SipUri() {
	}

	/** The parts of a SIP contact. */
	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String scheme = "sip";
		public String userName = "";
		public String domain = "";
	}

	public static ParsedSipContactInfos parseSipContact(String sipUri) {
		ParsedSipContactInfos parsedInfos = new ParsedSipContactInfos();
		if (!TextUtils.isEmpty(sipUri)) {
			Matcher m = SIP_CONTACT_PATTERN.matcher(sipUri.trim());
			if (m.matches()) {
				parsedInfos.displayName = Uri.decode(m.group(1).trim());
				parsedInfos.scheme = m.group(2);
				parsedInfos.userName = Uri.decode(m.group(3));
				parsedInfos.domain = m.group(4);
			} else {
				// Not a SIP address: take it all as the user part.
				parsedInfos.userName = sipUri.trim();
			}
		}
		return parsedInfos;
	}

	/** The display name when there is one, else the user part. */
	public static String getDisplayedSimpleContact(String remoteContact) {
		ParsedSipContactInfos parsedInfos = parseSipContact(remoteContact);
		if (!TextUtils.isEmpty(parsedInfos.displayName)) {
			return parsedInfos.displayName;
		}
		return parsedInfos.userName;
	}

	/** Escapes the user part of a SIP address (RFC 3261 user characters are kept). */
	public static String encodeUser(String user) {
		return Uri.encode(user, "&=+$,;?/-_.!~*'()");
	}
}
