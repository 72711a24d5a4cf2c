/*
 * Replaces the inherited background setter with the platform's View.setBackground call, keeping
 * the rest of Utility14.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.utility;

import android.graphics.drawable.Drawable;
import android.view.View;

public class Utility16 extends Utility14 {

	@Override
	public void setBackgroundDrawable(View layout, Drawable background) {
		layout.setBackground(background);
	}
}
