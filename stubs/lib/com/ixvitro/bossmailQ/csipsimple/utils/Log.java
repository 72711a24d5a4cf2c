/*
 * Stand-in for the Log facade of the SIP library (CSipSimple-style utils): hands on to
 * android.util.Log. Only the methods the app calls.
 */
package com.ixvitro.bossmailQ.csipsimple.utils;

public final class Log {

	private Log() {
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
