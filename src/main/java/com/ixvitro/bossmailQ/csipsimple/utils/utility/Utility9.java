/*
 * Upper-cases text with the locale-neutral root locale, and returns null for null input instead of
 * throwing.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.utility;

import java.util.Locale;

public class Utility9 extends Utility8 {

	@Override
	public CharSequence stringToUpper(CharSequence text) {
	     if (text != null) {
	        return text.toString().toUpperCase(Locale.ROOT);
	     }
	     return null;
	}
	

}
