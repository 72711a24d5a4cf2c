/*
 * Extends Utility11 by answering the menu-key query and divider padding through the platform's own
 * ViewConfiguration and LinearLayout methods.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.utility;

import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class Utility14 extends Utility11 {

	@Override
	public boolean hasPermanentMenuKey(ViewConfiguration viewConfiguration) {
		return viewConfiguration.hasPermanentMenuKey();
	}


	@Override
	public void setLinearLayoutDividerPadding(LinearLayout container, int padding) {
		container.setDividerPadding(padding);
		// The inherited handling still runs, after the platform call has already set the padding.
		super.setLinearLayoutDividerPadding(container, padding);
	}

}
