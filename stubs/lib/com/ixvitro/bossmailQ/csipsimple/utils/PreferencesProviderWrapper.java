/*
 * Stand-in for PreferencesProviderWrapper of the SIP library (CSipSimple-style utils): access to
 * the SIP preferences ("call_ui_package", "has_been_quit", "can_register_now", ...) shared by the
 * app and the SIP service. Kept in one SharedPreferences file, which api.SipConfigManager uses too.
 */
package com.ixvitro.bossmailQ.csipsimple.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesProviderWrapper {

	private static final String PREFS_NAME = "com.ixvitro.bossmailQ.csipsimple_preferences";

	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getPreferenceStringValue(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
}
