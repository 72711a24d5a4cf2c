/*
 * Stand-in for CallsUtils of the SIP library (CSipSimple-style utils): the call state as text, for
 * the app's log lines. Only the method the app calls.
 */
package com.ixvitro.bossmailQ.csipsimple.utils;

import android.content.Context;

import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;

public final class CallsUtils {

	private CallsUtils() {
	}

	public static String getStringCallState(SipCallSession session, Context context) {
		switch (session.getCallState()) {
		case SipCallSession.InvState.NULL:
			return "NULL";
		case SipCallSession.InvState.CALLING:
			return "CALLING";
		case SipCallSession.InvState.INCOMING:
			return "INCOMING";
		case SipCallSession.InvState.EARLY:
			return "EARLY";
		case SipCallSession.InvState.CONNECTING:
			return "CONNECTING";
		case SipCallSession.InvState.CONFIRMED:
			return "CONFIRMED";
		case SipCallSession.InvState.DISCONNECTED:
			return "DISCONNECTED";
		default:
			return "INVALID";
		}
	}
}
