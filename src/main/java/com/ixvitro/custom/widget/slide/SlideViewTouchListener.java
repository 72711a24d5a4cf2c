/*
 * Touch listener that consumes events on any view except the delete button while the shared
 * isHandlerOff flag is set, and clears that flag when a gesture ends with up or cancel.
 */
package com.ixvitro.custom.widget.slide;

import android.view.MotionEvent;
import android.view.View;

import com.ixvitro.bossmailQNew.R;

public class SlideViewTouchListener implements View.OnTouchListener {
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean isHandlerOff = false;
		isHandlerOff = IOnSlideNotice.getInstance().getIsHandlerOff() && v.getId() != R.id.delete;
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				IOnSlideNotice.getInstance().setIsHandlerOff(false);
				break;
			}
		}
		return isHandlerOff;
	}
}
