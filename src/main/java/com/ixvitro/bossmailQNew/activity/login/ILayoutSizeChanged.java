/*
 * Callback for a layout that shrinks from or grows back to its full height.
 */
package com.ixvitro.bossmailQNew.activity.login;

public interface ILayoutSizeChanged {
	/* 变大 */
	void bigger();

	/* 变小 */
	void smaller();
}
