/*
 * Stand-in for DBProvider of the SIP library (CSipSimple-style db): the ContentProvider holding the
 * SIP accounts (api.SipProfile.ACCOUNT_URI, ACCOUNT_ID_URI_BASE/<id>) in SQLite. Every change of the
 * accounts is handed to the SIP service, which registers or unregisters them, as the library's
 * provider does with its account-changed notice.
 * Authority: com.ixvitro.bossmailQ.csipsimple.db (to be declared in the manifest, or set up with
 * Robolectric.setupContentProvider in tests).
 */
package com.ixvitro.bossmailQ.csipsimple.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvitro.bossmailQ.csipsimple.api.SipProfile;
import com.ixvitro.bossmailQ.csipsimple.service.SipService;

/**
 * Serves one table through two URI forms: the whole account table, or one row by its numeric id.
 * For the id form, whereWithId and argsWithId put the id test first and the caller's own
 * selection, in parentheses, after it, so the id fills the first ?; for example, id 7 with
 * selection "active=?" and args {"1"} gives "<id column>=? AND (active=?)" with {"7","1"}. Any
 * other URI throws IllegalArgumentException. Listeners and the SIP service hear of a change only
 * when an insert gets a row id or an update or delete touches at least one row; a table-wide
 * change passes INVALID_ID, so the service rereads every account.
 */
public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.ixvitro.bossmailQ.csipsimple.db";

	public static final String[] ACCOUNT_FULL_PROJECTION = new String[] { SipProfile.FIELD_ID,
			SipProfile.FIELD_ACTIVE, SipProfile.FIELD_WIZARD, SipProfile.FIELD_DISPLAY_NAME,
			SipProfile.FIELD_ACC_ID, SipProfile.FIELD_REG_URI, SipProfile.FIELD_PROXY,
			SipProfile.FIELD_REALM, SipProfile.FIELD_USERNAME, SipProfile.FIELD_DATA,
			SipProfile.FIELD_SCHEME, SipProfile.FIELD_DATATYPE, SipProfile.FIELD_TRANSPORT,
			SipProfile.FIELD_PUBLISH_ENABLED, SipProfile.FIELD_REG_TIMEOUT };

	private static final String DATABASE_NAME = "com.ixvitro.bossmailQ.csipsimple.db";
	private static final int DATABASE_VERSION = 1;

	private static final int ACCOUNTS = 1;
	private static final int ACCOUNTS_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, SipProfile.ACCOUNTS_TABLE_NAME, ACCOUNTS);
		URI_MATCHER.addURI(AUTHORITY, SipProfile.ACCOUNTS_TABLE_NAME + "/#", ACCOUNTS_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + SipProfile.ACCOUNTS_TABLE_NAME + " ("
					+ SipProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ SipProfile.FIELD_ACTIVE + " INTEGER,"
					+ SipProfile.FIELD_WIZARD + " TEXT,"
					+ SipProfile.FIELD_DISPLAY_NAME + " TEXT,"
					+ SipProfile.FIELD_ACC_ID + " TEXT,"
					+ SipProfile.FIELD_REG_URI + " TEXT,"
					+ SipProfile.FIELD_PROXY + " TEXT,"
					+ SipProfile.FIELD_REALM + " TEXT,"
					+ SipProfile.FIELD_USERNAME + " TEXT,"
					+ SipProfile.FIELD_DATA + " TEXT,"
					+ SipProfile.FIELD_SCHEME + " TEXT,"
					+ SipProfile.FIELD_DATATYPE + " INTEGER,"
					+ SipProfile.FIELD_TRANSPORT + " INTEGER,"
					+ SipProfile.FIELD_PUBLISH_ENABLED + " INTEGER,"
					+ SipProfile.FIELD_REG_TIMEOUT + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			return "vnd.android.cursor.dir/vnd.ixvitro.csipsimple.account";
		case ACCOUNTS_ID:
			return "vnd.android.cursor.item/vnd.ixvitro.csipsimple.account";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String finalSelection = selection;
		String[] finalArgs = selectionArgs;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			break;
		case ACCOUNTS_ID:
			finalSelection = whereWithId(selection);
			finalArgs = argsWithId(uri, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = SipProfile.FIELD_ID + " ASC";
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		return db.query(SipProfile.ACCOUNTS_TABLE_NAME, projection, finalSelection, finalArgs, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Cannot insert into URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(SipProfile.ACCOUNTS_TABLE_NAME, null, values);
		if (rowId < 0) {
			return null;
		}
		Uri retUri = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
		accountsChanged(retUri);
		return retUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String finalSelection = selection;
		String[] finalArgs = selectionArgs;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			break;
		case ACCOUNTS_ID:
			finalSelection = whereWithId(selection);
			finalArgs = argsWithId(uri, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(SipProfile.ACCOUNTS_TABLE_NAME, values, finalSelection, finalArgs);
		if (count > 0) {
			accountsChanged(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String finalSelection = selection;
		String[] finalArgs = selectionArgs;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			break;
		case ACCOUNTS_ID:
			finalSelection = whereWithId(selection);
			finalArgs = argsWithId(uri, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(SipProfile.ACCOUNTS_TABLE_NAME, finalSelection, finalArgs);
		if (count > 0) {
			accountsChanged(uri);
		}
		return count;
	}

	private static String whereWithId(String selection) {
		String where = SipProfile.FIELD_ID + "=?";
		if (!TextUtils.isEmpty(selection)) {
			where += " AND (" + selection + ")";
		}
		return where;
	}

	private static String[] argsWithId(Uri uri, String[] selectionArgs) {
		String id = uri.getLastPathSegment();
		if (selectionArgs == null) {
			return new String[] { id };
		}
		String[] args = new String[selectionArgs.length + 1];
		args[0] = id;
		System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}

	private void accountsChanged(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		long accountId = URI_MATCHER.match(uri) == ACCOUNTS_ID ? ContentUris.parseId(uri)
				: SipProfile.INVALID_ID;
		SipService.accountChanged(getContext(), accountId);
	}
}
