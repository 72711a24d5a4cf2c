/*
 * Stand-in for SipConfigManager of the SIP library (CSipSimple-style api): the SIP preference keys
 * and static access to the preferences the SIP service reads. Shares its store with
 * utils.PreferencesProviderWrapper. Only the keys and methods the app uses.
 */
package com.ixvitro.bossmailQ.csipsimple.api;

import android.content.Context;

import com.ixvitro.bossmailQ.csipsimple.utils.PreferencesProviderWrapper;

public class SipConfigManager {

	public static final String USE_WIFI_IN = "use_wifi_in";
	public static final String USE_WIFI_OUT = "use_wifi_out";
	public static final String USE_OTHER_IN = "use_other_in";
	public static final String USE_OTHER_OUT = "use_other_out";
	public static final String USE_3G_IN = "use_3g_in";
	public static final String USE_3G_OUT = "use_3g_out";
	public static final String USE_GPRS_IN = "use_gprs_in";
	public static final String USE_GPRS_OUT = "use_gprs_out";
	public static final String USE_EDGE_IN = "use_edge_in";
	public static final String USE_EDGE_OUT = "use_edge_out";
	public static final String LOCK_WIFI = "lock_wifi";

	public static void setPreferenceStringValue(Context context, String key, String value) {
		new PreferencesProviderWrapper(context).setPreferenceStringValue(key, value);
	}

	public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
		new PreferencesProviderWrapper(context).setPreferenceBooleanValue(key, value);
	}

	public static boolean getPreferenceBooleanValue(Context context, String key, Boolean defaultValue) {
		return new PreferencesProviderWrapper(context).getPreferenceBooleanValue(key,
				defaultValue == null ? false : defaultValue.booleanValue());
	}
}
