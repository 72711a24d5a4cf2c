package com.ixvitro.bossmailQNew.job;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.activity.ContactTabBootActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;

/** What the contact and group job tests do on the screen: open the contacts tab, find and tap rows by their text. */
final class ContactsTaps {

	private ContactsTaps() {
	}

	/** Logs in, waits for the directory and opens the contacts tab past its one-time guide. */
	static void openContactsTab(AppHost host, String account, String password) {
		host.logIn(account, password);
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("carol@stub.example") != null);
		host.tap("mainTabContacts");
		host.waitFor(ContactTabBootActivity.class, 5000);
		host.back();
		host.waitFor(MainActivity.class, 2000);
	}

	/** Taps the shown row or button whose text is text. */
	static void tapText(AppHost host, String text) {
		View v = findText(host.top().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" shown\n" + host.screen());
		}
		tapView(host, v);
	}

	/** A touch on v goes to the innermost view that takes clicks, or to the list row holding it. */
	static void tapView(AppHost host, View v) {
		while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View
				&& !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		host.pump(300);
	}

	static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
