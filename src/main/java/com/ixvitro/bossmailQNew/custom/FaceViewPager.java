/*
 * ViewPager whose interception of child touch events can be switched off; while disabled,
 * onInterceptTouchEvent always returns false so moves reach the child views instead of starting a
 * page swipe.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FaceViewPager extends ViewPager {

	
	/**
	 * Starts true, giving ordinary ViewPager behaviour.
	 */
	private boolean willIntercept=true;
	
	public FaceViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if(willIntercept){
		    return super.onInterceptTouchEvent(ev);
		}else{
			return false;
		}
	}
	
	public void setTouchIntercept(boolean willIntercept){
	    this.willIntercept=willIntercept;
	}
}
