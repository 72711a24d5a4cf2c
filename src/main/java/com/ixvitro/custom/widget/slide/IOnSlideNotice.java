package com.ixvitro.custom.widget.slide;

import android.view.View;

/**
 * Holds one process-wide listener. Registering a new one replaces the previous one.
 */
public class IOnSlideNotice {

	private static IOnSlideNotice onSlideNotice;
	private OnSlideListener onSlideListener = null;
	/**
	 * Shared flag. While it is true, SlideListView skips direction checks and
	 * SlideViewTouchListener swallows touches.
	 */
	private boolean isHandlerOff = false;
	
	/**
	 * Creation is unsynchronized, so a single instance is certain only when calls come from one
	 * thread.
	 */
	public static IOnSlideNotice getInstance() {
		
		if(onSlideNotice == null) {
			onSlideNotice = new IOnSlideNotice();
		}
		return onSlideNotice;
	}
	
	public void setIOnSlideNotice(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}
	
	/**
	 * Each notify does nothing without a listener. notifyOnSlideOff then returns false.
	 */
	public void notifyOnSlideOn(View view) {
		if(onSlideListener != null) {
			onSlideListener.onSlideOn(view);
		}
	}
	
	public boolean notifyOnSlideOff(View view) {
		if(onSlideListener != null) {
			return onSlideListener.onSlideOff(view);
		} else return false;
	}
	
	public void notifyClearSlideView() {
		if(onSlideListener != null) {
			onSlideListener.clearSlideView();
		}
	}

	/**
	 * whether distribute the motion event to the base object handler or not
	 * 
	 * @return the isHandlerOff
	 */
	public boolean getIsHandlerOff() {
		return isHandlerOff;
	}

	/**
	 * whether distribute the motion event to the base object handler or not
	 * 
	 * @param isHandlerOff the isHandlerOff to set
	 */
	public void setIsHandlerOff(boolean isHandlerOff) {
		this.isHandlerOff = isHandlerOff;
	}
	
	/**
	 * slide notice interface
	 */
	public interface OnSlideListener {
		
        /**
         * a slide view is on
         * 
         * @param view the slide view
         */
        public void onSlideOn(View view);

        /**
         * for a new slide view is on,
         * and old slide view is off,
         * tell the old slide view to off
         * 
         * @param view the new slide view
         * 
         * @return true: the old slide view is off, so intercept the event to distibute to the child view,
         * if the child view is a button, not let it get the event
         *         false: don't intercept
         */
        public boolean onSlideOff(View view);
        
        /**
         * clear slide view
         */
        public void clearSlideView();
    }

}
