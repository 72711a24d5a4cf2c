/*
 * A ListView whose open row is a SlideView. For each gesture it decides whether a move is a
 * vertical list scroll or a horizontal row swipe, and it tracks the one row slid open. The list
 * and its rows talk through the IOnSlideNotice singleton: once registOnSlideListener makes this
 * list the receiver, rows call onSlideOn and onSlideOff on it. The singleton's isHandlerOff flag,
 * set in onSlideOff, tells the list and the row touch listener to leave the rest of a gesture
 * alone while an open row closes. While the red-point canvas is dragging, every event goes to that
 * canvas instead.
 */
package com.ixvitro.custom.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.custom.Canvas4RedPointView;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class SlideListView extends ListView implements IOnSlideNotice.OnSlideListener {
	
	/**
	 * The row currently slid open, or null; onSlideOn replaces it.
	 */
	private SlideView mLastSlideViewWithStatusOn;
    private int startRawX;
    private int startRawY;
    private boolean isRawRecord;
    /**
     * Set once this gesture's direction is decided, so later moves don't reconsider it until up or
     * cancel.
     */
    private boolean isSameHandle = false;
    /**
     * True once a vertical drag is recognised; returning it from onInterceptTouchEvent takes the
     * gesture away from the rows.
     */
    private boolean isScrollList = false;
    /**
     * A drag must pass 5 dip, in pixels, before its direction counts.
     */
    private final int dip5px;

    
    public SlideListView(Context context) {
        super(context);
        dip5px = AndroidUtil.dip2px(context, 5);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dip5px = AndroidUtil.dip2px(context, 5);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dip5px = AndroidUtil.dip2px(context, 5);
    }
    
    /**
     * The singleton holds one listener, so registering another list replaces this one.
     */
    public void registOnSlideListener() {
    	IOnSlideNotice.getInstance().setIOnSlideNotice(this);
    }
    
    public void removeOnSlideListener() {
    	IOnSlideNotice.getInstance().setIOnSlideNotice(null);
    }

    @Override 
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	System.out.println("list view onInterceptTouchEvent");
    	// 红点拖动中，事件交给画布处理
		if (Canvas4RedPointView.moving) {
			return MainActivity.canvasView.dispatchTouchEvent(ev);
		}
    	
        int touchRawY = (int) ev.getRawY();
        int touchRawX = (int) ev.getRawX();
        switch (ev.getAction()) {  
	        case MotionEvent.ACTION_MOVE: {
	            int magnitudeY = Math.abs(touchRawY - startRawY);
	            int magnitudeX = Math.abs(touchRawX - startRawX);
	            // No decision is made while the direction is already set, no start point is
	            // recorded, or an open row is being closed; a missing start point is recorded here
	            // instead.
	            if (isSameHandle || !isRawRecord || IOnSlideNotice.getInstance().getIsHandlerOff()) {
		            if(!isRawRecord) {
		                startRawY = touchRawY;
		                startRawX = touchRawX;
		                isRawRecord = true;
		            }
	            } else if(magnitudeY > magnitudeX && magnitudeY > dip5px) {
	            	isSameHandle = true;
	            	isScrollList = true;
	            	return isScrollList;
	            } else if (magnitudeX > magnitudeY && magnitudeX > dip5px) {
	            	isSameHandle = true;
	            }
            	
	            break;
	        }
            case MotionEvent.ACTION_DOWN:
            	
            	if(!isRawRecord) {
                    startRawY = touchRawY;
                    startRawX = touchRawX;
                    isRawRecord = true;
                }
            	
            	// Gives the down to ListView's own touch handling, so it has seen the start of the
            	// gesture if it intercepts later.
            	super.onTouchEvent(ev);
            	break;
            	
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
            	
            	isSameHandle = false;
	            isRawRecord = false;
	            isScrollList = false;
	            super.onTouchEvent(ev);
                break;
            }
        }
		
        return isScrollList;
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent ev) {
        
    	System.out.println("list view onTouchEvent");
    	// 红点拖动中，事件交给画布处理
		if (Canvas4RedPointView.moving) {
			return MainActivity.canvasView.dispatchTouchEvent(ev);
		}
    	
    	switch (ev.getAction()) {
    		case MotionEvent.ACTION_DOWN:
	        	// When this list is the registered listener, a down reaching the list closes any
	        	// open row, because null never matches a row.
	        	IOnSlideNotice.getInstance().notifyOnSlideOff(null);
	        	break;
	        	
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP: {
	        	isSameHandle = false;
	            isRawRecord = false;
	            isScrollList = false;
	            break;
	        }
    	}
    	
		return super.onTouchEvent(ev);
    }
    
    /*------------------implements OnSlideListener------------------*/
    
    @Override
    public void onSlideOn(View view) {
    	this.mLastSlideViewWithStatusOn = (SlideView) view;
    }
    
    @Override
    public boolean onSlideOff(View view) {
    	boolean isHandlerOff = false;
    	// The flag is set only when a row is open and a particular row was touched; a null view
    	// clears it.
    	IOnSlideNotice.getInstance().setIsHandlerOff((mLastSlideViewWithStatusOn != null && view != null));
		// Closes the open row unless the touch is on that row. With row A open, touching B shrinks
		// A and returns true; touching A shrinks nothing and returns false.
		if(mLastSlideViewWithStatusOn != null && (view == null || view != mLastSlideViewWithStatusOn)) {
			mLastSlideViewWithStatusOn.shrink();
			mLastSlideViewWithStatusOn = null;
    		isHandlerOff = true;
		}
		return isHandlerOff;
    }
    
    @Override
    public void clearSlideView() {
    	// Forgets the open row without animating it and lets events flow again.
    	if(mLastSlideViewWithStatusOn != null) {
    		mLastSlideViewWithStatusOn = null;
    		IOnSlideNotice.getInstance().setIsHandlerOff(false);
    	}
    }
    
}
