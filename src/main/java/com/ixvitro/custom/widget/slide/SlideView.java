/*
 * A horizontal row holding caller content and a button from the slide_view_merge layout, which can
 * be dragged left by up to mHolderWidth (60 dip) to show that button. onInterceptTouchEvent
 * records the gesture start and decides its direction. A horizontal drag is intercepted and
 * followed in onTouchEvent, which on release snaps the row open or shut with a Scroller animation
 * stepped by computeScroll. Through the IOnSlideNotice singleton the row asks for other open rows
 * to close on touch down, and reports when it opens or closes.
 */
package com.ixvitro.custom.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class SlideView extends LinearLayout {
	
	/**
	 * Largest scroll offset, which is the width revealed when the row is open.
	 */
	private final int mHolderWidth;
	private int startRawY;
	private int startRawX;
	private boolean isRawRecord;
	
	private Scroller mScroller;
	/**
	 * X of the previous event in view coordinates; each drag step moves by the difference from it.
	 */
	private int mLastX = 0;
	private boolean isSameHandle = false;
	/**
	 * True once the gesture is judged a horizontal swipe, which makes onInterceptTouchEvent claim
	 * it.
	 */
	private boolean isSlideMove = false;
	
	private LinearLayout mViewContent;
	private Context mContext;
	/**
	 * Whether this gesture's down closed another open row; while it is set, the row stays still
	 * and the gesture is consumed.
	 */
	private boolean isHandlerOff = false;
	private final int dip5px;

	public SlideView(Context context) {
		super(context);
		
		// default holder width as 60 dip
		mHolderWidth = AndroidUtil.dip2px(context, 60);
		dip5px = AndroidUtil.dip2px(context, 5);
		initView();
	}
	
	public SlideView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		mHolderWidth = AndroidUtil.dip2px(context, 60);
		dip5px = AndroidUtil.dip2px(context, 5);
		initView();
	}
	
	private void initView() {
		
		mContext  = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(mContext, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
	}
	
	public void setButtonText(CharSequence text) {
		((Button) findViewById(R.id.delete)).setText(text);
	}
	
	public void setContentView(View view) {
		mViewContent.addView(view);
	}
	
	/**
	 * shrink slide view vanish
	 */
	public void shrink() {
		
		// Animates back to closed only when scrolled, so a closed row starts no animation.
		if(getScrollX() != 0) {
			this.smoothScrollTo(0, 0);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		int touchRawY = (int) ev.getRawY();
        int touchRawX = (int) ev.getRawX();
        switch(ev.getAction()) {
        	case MotionEvent.ACTION_DOWN: {
        		if(!isRawRecord) {
                    startRawY = touchRawY;
                    startRawX = touchRawX;
                    isRawRecord = true;
                }
        		mLastX = (int)ev.getX();
        		// Asks for any other open row to close; true means this touch closed one.
        		this.isHandlerOff = IOnSlideNotice.getInstance().notifyOnSlideOff(SlideView.this);
        		break;
        	}
        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_UP: {
        		
        		// The release goes to onTouchEvent even when the row never intercepted, so the
        		// flags reset and the row settles.
        		onTouchEvent(ev);
        		break;
        	}
        	case MotionEvent.ACTION_MOVE: {
        		int magnitudeY = Math.abs(touchRawY - startRawY);
	            int magnitudeX = Math.abs(touchRawX - startRawX);
	            if (isSameHandle || !isRawRecord || isHandlerOff) {
		            if(!isRawRecord) {
		                startRawY = touchRawY;
		                startRawX = touchRawX;
		                isRawRecord = true;
		            }
	            } else if(magnitudeX > magnitudeY && magnitudeX > dip5px) {
	            	isSameHandle = true;
	            	isSlideMove  = true;
	            } else if (magnitudeY > magnitudeX && magnitudeY > dip5px) {
	            	isSameHandle = true;
	            }
	            
        		break;
        	}
        }
        // Once this touch has closed another row, the whole gesture is consumed so children don't
        // see it.
        if(isHandlerOff) {
        	return isHandlerOff;
        } else return isSlideMove;
	}
	
	@Override 
    public boolean onTouchEvent(MotionEvent ev) {
    	// Local return value; the field with the same name is read through this.
    	boolean isHandlerOff = false;
    	
    	int x = (int) ev.getX();
    	int scrollX = getScrollX();
        switch(ev.getAction()){
        	case MotionEvent.ACTION_DOWN:
        		isHandlerOff = this.isHandlerOff;
        		break; 
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL: {
        		
        		int toX = 0;
        		if(isSameHandle) {
        			// Opens only if the drag passed three quarters of the holder width: with a 120
        			// px holder the threshold is 90, so a release at scrollX 100 opens and one at
        			// 80 closes.
        			if(scrollX - 0.75 * mHolderWidth > 0) {
        				toX = mHolderWidth;
        			}
        		}
        		smoothScrollTo(toX, 0);
        		// Only gestures with a decided direction report: opening records this row as the
        		// open one, and closing lets the list close and forget any open row.
        		if(toX != 0 && isSameHandle) {
        			IOnSlideNotice.getInstance().notifyOnSlideOn(this);
        		} else if(toX == 0 && isSameHandle) {
        			IOnSlideNotice.getInstance().notifyOnSlideOff(null);
        		}
        		
        		if(!this.isHandlerOff && toX == 0) {
        			
        			// clear the slide view where it slided ON just now
        			IOnSlideNotice.getInstance().notifyClearSlideView();
        		}
        		// clear flag for judging whether need to hand the same motion,
        		// so every move effects must be clear
        		isSameHandle = false;
	            isRawRecord  = false;
	            isSlideMove  = false;
	            this.isHandlerOff = false;
        		break;
        	}
        	case MotionEvent.ACTION_MOVE:
        		// The drag follows the finger: a leftward move makes delX negative and scrollX
        		// larger. With a 120 px holder, scrollX 100 and the finger 30 px left, this gives
        		// 130, clamped to 120.
        		int delX = x - mLastX;
        		int newScrollX = scrollX - delX;
        		if(delX != 0 && !this.isHandlerOff) {
        			if(newScrollX < 0) {
        				newScrollX = 0;
        			} else if(newScrollX > mHolderWidth) {
        				newScrollX = mHolderWidth;
        			}
                	this.scrollTo(newScrollX, 0);
                }
        		// Every move is consumed, even while the row stays still.
        		isHandlerOff = true;
                break;
        }
        // Updated on every event so each move is measured from the previous one.
        mLastX = x;
        return isHandlerOff;
    }
    
	/**
	 * Starts a 200 ms Scroller run from the current offset to destX; invalidate leads to
	 * computeScroll, which applies each step.
	 */
	private void smoothScrollTo(int destX, int destY) {
        
		int scrollX = getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, 200);
        invalidate();  
    }  
      
    @Override  
    public void computeScroll() {
        
    	// Keeps stepping and redrawing until the Scroller reports it is done.
    	if (mScroller.computeScrollOffset()) {  
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());  
            postInvalidate();
        }  
    }
}
