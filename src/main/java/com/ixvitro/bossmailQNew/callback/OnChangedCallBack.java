/*
 * Callback receiving the view that changed and a flag telling whether it was removed.
 */
package com.ixvitro.bossmailQNew.callback;

import android.view.View;

public interface OnChangedCallBack {
	public void OnChanged(View v, boolean remove);
}
