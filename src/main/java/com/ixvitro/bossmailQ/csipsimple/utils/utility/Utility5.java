/*
 * Answers long-press checks straight from KeyEvent.isLongPress, inheriting everything else from
 * Utility4.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.utility;

import android.view.KeyEvent;

public class Utility5 extends Utility4 {

	@Override
	public boolean isLongPressEvent(KeyEvent event) {
		return event.isLongPress();
	}
}
