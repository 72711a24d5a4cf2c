/*
 * Stand-in for Utility4 of the SIP library (CSipSimple-style utils): root of the API-level
 * compatibility chain Utility5 ... Utility16 (present in the app's sources), with the behaviour of
 * the oldest platform. Only the methods the chain overrides.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.utility;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.Locale;

public class Utility4 {

	/** The platform has no long-press flag on key events yet. */
	public boolean isLongPressEvent(KeyEvent event) {
		return false;
	}

	public CharSequence stringToUpper(CharSequence text) {
		if (text != null) {
			return text.toString().toUpperCase(Locale.getDefault());
		}
		return null;
	}

	/** Devices of that platform all have a menu key. */
	public boolean hasPermanentMenuKey(ViewConfiguration viewConfiguration) {
		return true;
	}

	/** The platform has no divider padding. */
	public void setLinearLayoutDividerPadding(LinearLayout container, int padding) {
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(View layout, Drawable background) {
		layout.setBackgroundDrawable(background);
	}
}
