/*
 * Stand-in for MarqueeTextView of the SIP library (CSipSimple-style ui): a TextView whose text
 * scrolls when too long. The app only sets its text.
 */
package com.ixvitro.bossmailQ.csipsimple.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		this(context, null);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/** Reported focused so the marquee keeps running. */
	@Override
	public boolean isFocused() {
		return true;
	}
}
