/*
 * Stand-in for SipProfile of the SIP library (CSipSimple-style api): one SIP account row of the
 * accounts table kept by db.DBProvider. Only the fields, constants and methods the app uses.
 */
package com.ixvitro.bossmailQ.csipsimple.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvitro.bossmailQ.csipsimple.db.DBProvider;

public class SipProfile {

	public static final long INVALID_ID = -1;

	public static final String ACCOUNTS_TABLE_NAME = "accounts";
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/"
			+ ACCOUNTS_TABLE_NAME);
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + DBProvider.AUTHORITY + "/"
			+ ACCOUNTS_TABLE_NAME + "/");

	public static final String FIELD_ID = "id";
	public static final String FIELD_ACTIVE = "active";
	public static final String FIELD_WIZARD = "wizard";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_TRANSPORT = "transport";
	public static final String FIELD_PUBLISH_ENABLED = "publish_enabled";
	public static final String FIELD_REG_TIMEOUT = "reg_timeout";

	/** Separator of the proxies in the FIELD_PROXY column. */
	private static final String PROXIES_SEPARATOR = "|";

	public long id = INVALID_ID;
	public boolean active = true;
	public String wizard;
	public String display_name;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype = 0;
	public int transport = 0;
	public int publish_enabled = 0;
	public int reg_timeout = 900;

	public SipProfile() {
	}

	/** Reads the columns the cursor holds; the others keep their defaults. */
	public SipProfile(Cursor c) {
		int i;
		if ((i = c.getColumnIndex(FIELD_ID)) != -1) id = c.getLong(i);
		if ((i = c.getColumnIndex(FIELD_ACTIVE)) != -1) active = c.getInt(i) == 1;
		if ((i = c.getColumnIndex(FIELD_WIZARD)) != -1) wizard = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_DISPLAY_NAME)) != -1) display_name = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_ACC_ID)) != -1) acc_id = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_REG_URI)) != -1) reg_uri = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_PROXY)) != -1) {
			String p = c.getString(i);
			proxies = TextUtils.isEmpty(p) ? null : TextUtils.split(p, "\\" + PROXIES_SEPARATOR);
		}
		if ((i = c.getColumnIndex(FIELD_REALM)) != -1) realm = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_USERNAME)) != -1) username = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_DATA)) != -1) data = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_SCHEME)) != -1) scheme = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_DATATYPE)) != -1) datatype = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_TRANSPORT)) != -1) transport = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_PUBLISH_ENABLED)) != -1) publish_enabled = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_REG_TIMEOUT)) != -1) reg_timeout = c.getInt(i);
	}

	/**
	 * The stored account with this id, or a new empty profile (id INVALID_ID) when the id is
	 * INVALID_ID or no row has it.
	 */
	public static SipProfile getProfileFromDbId(Context ctxt, long profileId, String[] projection) {
		SipProfile account = new SipProfile();
		if (profileId != INVALID_ID) {
			Cursor c = ctxt.getContentResolver().query(
					ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, profileId), projection, null, null,
					null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						account = new SipProfile(c);
					}
				} finally {
					c.close();
				}
			}
		}
		return account;
	}

	/** The row values of this account; the id only when it is a stored one. */
	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		if (id != INVALID_ID) {
			args.put(FIELD_ID, id);
		}
		args.put(FIELD_ACTIVE, active ? 1 : 0);
		args.put(FIELD_WIZARD, wizard);
		args.put(FIELD_DISPLAY_NAME, display_name);
		args.put(FIELD_ACC_ID, acc_id);
		args.put(FIELD_REG_URI, reg_uri);
		args.put(FIELD_PROXY, proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
		args.put(FIELD_REALM, realm);
		args.put(FIELD_USERNAME, username);
		args.put(FIELD_DATA, data);
		args.put(FIELD_SCHEME, scheme);
		args.put(FIELD_DATATYPE, datatype);
		args.put(FIELD_TRANSPORT, transport);
		args.put(FIELD_PUBLISH_ENABLED, publish_enabled);
		args.put(FIELD_REG_TIMEOUT, reg_timeout);
		return args;
	}
}
