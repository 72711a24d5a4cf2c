/*
 * Callback interface asking an implementer to refresh its view for an integer type.
 */
package com.ixvitro.bossmailQNew.activity.voip.callback;

public interface IUpdateView {

	void updateViewByType(int type);
}
