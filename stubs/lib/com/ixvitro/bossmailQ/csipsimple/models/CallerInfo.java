/*
 * Stand-in for CallerInfo of the SIP library (CSipSimple-style models): the address-book entry of a
 * caller, looked up by SIP address in the Contacts provider. Only the members the app uses.
 */
package com.ixvitro.bossmailQ.csipsimple.models;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ixvitro.bossmailQ.csipsimple.api.SipUri;

public class CallerInfo {

	public boolean contactExists = false;
	public CharSequence name;

	/** Null when the URI is empty; contactExists tells whether the address book knows it. */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		if (sipUri == null || sipUri.length() == 0) {
			return null;
		}
		SipUri.ParsedSipContactInfos parsed = SipUri.parseSipContact(sipUri);
		CallerInfo info = new CallerInfo();
		info.name = parsed.displayName.length() > 0 ? parsed.displayName : parsed.userName;
		String address = parsed.userName + "@" + parsed.domain;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.DISPLAY_NAME },
					ContactsContract.Data.MIMETYPE + "=? AND "
							+ ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS + "=?",
					new String[] { ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE, address },
					null);
			if (c != null && c.moveToFirst()) {
				info.contactExists = true;
				info.name = c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return info;
	}
}
