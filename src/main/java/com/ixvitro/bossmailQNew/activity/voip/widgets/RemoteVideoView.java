/*
 * Lays out a full-screen remote video with four overlays, picking each child by its fixed index,
 * and lets the user drag the small local video preview around the screen. onLayout places every
 * child from the screen sizes in GlobalData and from the fields x and y. onTouchEvent rewrites x
 * and y while dragging and calls requestLayout, so the two methods share this position. While
 * mSelectView holds a child index, onLayout moves only that child. A short tap on the preview
 * calls changeVideoView on the running CallVoipVideoActivity instance.
 */
package com.ixvitro.bossmailQNew.activity.voip.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class RemoteVideoView extends FrameLayout{

	/**
	 * Child references set by onLayout, or by initRectF if a touch arrives before any layout.
	 */
	private View localVideoView;
	private View remoteVideoPreview;
	private View inCallCtrlMenu;
	private View toggleIv;
	private View inCallTimeTv;
	
	/**
	 * Child bounds copied by initRectF at the start of every touch event; the drag logic reads
	 * mLocalVideoRect and mInCallCtrlRect.
	 */
	private RectF mReVideoPreRect;
	private RectF mLocalVideoRect;
	private RectF mInCallCtrlRect;
	private RectF mToggleRect;
	private RectF mInCallTimeRect;
	
	/**
	 * Touch-down point in this view's coordinates, used to tell a tap from a drag; reset to 0 when
	 * the gesture ends.
	 */
	private float mTouchStartX;
	private float mTouchStartY;

	/**
	 * Child positions in the order the children are added; layout and hit testing assume exactly
	 * this order.
	 */
	public static final int REMOTE_VIDEO_VIEW=0;
	private static final int LOCAL_VIDEO_VIEW=1;
	private static final int INCALL_CTRL_MENT=2;
	
	private static final int INCALL_TOGGLE_CAMERA=3;
	private static final int INCALL_TIME=4;
	
	private int local_view_width=64;
	private int local_view_height=85;
	
	/**
	 * Top-left of the local preview in pixels. It starts at the top right edge: with a 1080 px
	 * wide screen and a 192 px preview width, x is 888 and y is 0.
	 */
	private int x=0;
	private int y=0;

	private Context mContext;
	
	public RemoteVideoView(Context context) {
		super(context);
		mContext=context;
		
		// Converts the 64 x 85 dp preview size to pixels before x is derived from it.
		local_view_width=AndroidUtil.dip2px(mContext,64);
		local_view_height=AndroidUtil.dip2px(mContext,85);
		
		x=GlobalData.getScreenWidth(false)-local_view_width;

	}
	public RemoteVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		
		local_view_width=AndroidUtil.dip2px(mContext,64);
		local_view_height=AndroidUtil.dip2px(mContext,85);
		
		x=GlobalData.getScreenWidth(false)-local_view_width;
	}
	
	public RemoteVideoView(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		mContext=context;
		
		local_view_width=AndroidUtil.dip2px(mContext,64);
		local_view_height=AndroidUtil.dip2px(mContext,85);
		
		x=GlobalData.getScreenWidth(false)-local_view_width;
	}

	/**
	 * Index of the child being dragged, or -1 when none; only LOCAL_VIDEO_VIEW is ever stored
	 * here.
	 */
	private int mSelectView=-1;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// During a drag only the dragged child is moved, and the others keep the bounds from the
		// last full pass.
		if(mSelectView!=-1){
			View child = getChildAt(mSelectView);
			if (child != null) {
				child.layout(x, y,x+local_view_width, y+local_view_height);
			}
			return;
		}
		
		
		View childView = getChildAt(REMOTE_VIDEO_VIEW);
		remoteVideoPreview=childView;
		if (childView != null) {
			// Uses the screen size from GlobalData rather than the l, t, r, b bounds handed to
			// this view.
			childView.layout(0, 0, 
					GlobalData.getScreenWidth(false),GlobalData.getScreenHeight(false));
		}
		
		//INCALL_CTRL_MENT
		childView = getChildAt(INCALL_CTRL_MENT);
		inCallCtrlMenu=childView;
		if (childView != null) {
			// Centres the menu horizontally with its top at four fifths of the screen height; for
			// a 1080 x 1920 screen and a 600 px wide menu, left is 240, right 840 and top 1536.
			childView.layout((GlobalData.getScreenWidth(false)-
					inCallCtrlMenu.getMeasuredWidth())/2, 
					GlobalData.getScreenHeight(false)*4/5
					, (GlobalData.getScreenWidth(false)-
							inCallCtrlMenu.getMeasuredWidth())/2+
					inCallCtrlMenu.getMeasuredWidth(),
					
					GlobalData.getScreenHeight(false)*4/5+
						inCallCtrlMenu.getMeasuredHeight());
		}

		
		//INCALL_TOGGLE_CAMERA
		childView = getChildAt(INCALL_TOGGLE_CAMERA);
		toggleIv=childView;
		if (childView != null) {
			// Pins the camera toggle 10 px in from the top left corner at its measured size.
			childView.layout(10, 10, 
					10+toggleIv.getMeasuredWidth(),
					10+toggleIv.getMeasuredHeight());
		}
		
		//INCALL_TIME
		childView = getChildAt(INCALL_TIME);
		inCallTimeTv=childView;
		if (childView != null) {
			// Centres the time horizontally, 5 px below the top; with an odd width, integer
			// division makes the laid-out width one pixel short.
			childView.layout((GlobalData.getScreenWidth(false)/2-inCallTimeTv.getMeasuredWidth()/2), 5, 
					GlobalData.getScreenWidth(false)/2+
					inCallTimeTv.getMeasuredWidth()/2,
					5+
					inCallTimeTv.getMeasuredHeight());
		}
		
		
		//LOCAL_VIDEO_VIEW
		childView = getChildAt(LOCAL_VIDEO_VIEW);
		localVideoView=childView;
		if (childView != null) {
			// Uses the x and y set by the drag code, so a finished drag survives later layouts.
			childView.layout(x, y, x+local_view_width, y+local_view_height);
		}


	
		return ;
	}
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // These locals shadow the position fields; this.x and this.y below are the preview
        // position.
        float x = event.getX(); 
        float y = event.getY(); 
        // Refreshes the rectangles on every event so the overlap check sees the latest child
        // bounds.
        initRectF();
        switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN: 
            	// Strict comparisons leave the child's edges out of the hit area; a touch that
            	// starts on any other child never starts a drag.
            	if(mSelectView==-1){
            		for(int i=0;i<getChildCount();i++){
            			View child = getChildAt(i);
            			if(child.getLeft()<x &&
            					x<child.getRight() &&
            					child.getTop()<y &&
            					y<child.getBottom()){
            				if(i==LOCAL_VIDEO_VIEW){
	            				mTouchStartX=x;
	            				mTouchStartY=y;
	            				mSelectView=i;
	            				break;
            				}
            			}
            		}
            	}
                break;  
            case MotionEvent.ACTION_MOVE:  
            	// Moves of 10 px or less on both axes since touch-down are ignored, so a tap
            	// doesn't shift the preview.
            	if (!(Math.abs(x - mTouchStartX) <= 10) || !(Math.abs(y - mTouchStartY) <= 10)) {  
            		if(mSelectView==LOCAL_VIDEO_VIEW){
            			// Centres the preview on the finger using raw screen coordinates.
            			int l=(int) event.getRawX()-localVideoView.getWidth()/2;
            			int t=(int) event.getRawY()-localVideoView.getHeight()/2;
            			int r=l+localVideoView.getWidth();
            			int b=t+localVideoView.getHeight();
            			// A fresh RectF is passed because intersect shrinks its first argument to
            			// the overlap. If the new spot overlaps the menu, x keeps its old value
            			// and only y is adjusted.
            			if(!isTwoViewClose(new RectF(l,t,r,b), mInCallCtrlRect)){
                    		this.x = l; 
                    		this.y = t; 
                            requestLayout(); 
            			}else{
            				// The side is chosen from where the preview was before this move:
            				// coming from below, it rests against the menu's bottom; coming from
            				// above, its bottom edge touches the menu's top (menu top 1536 and
            				// preview height 255 give y 1281); otherwise y follows the finger.
            				if(mLocalVideoRect.top >= mInCallCtrlRect.bottom){
            					this.y=(int) mInCallCtrlRect.bottom;
            					
            				}else if(mLocalVideoRect.top<mInCallCtrlRect.top){
            					this.y=(int) (mInCallCtrlRect.top-localVideoView.getHeight());
            				}else{
            					this.y = t;
            				}
            				
            				requestLayout(); 
            			}
            		}
                    
                } 
                break;  
            case MotionEvent.ACTION_UP:  
            	// A release within 10 px of the touch-down point on the preview counts as a tap.
            	if (Math.abs(x - mTouchStartX) <= 10 && 
            			Math.abs(y - mTouchStartY) <= 10) {  
            		if(mSelectView==LOCAL_VIDEO_VIEW && null!=CallVoipVideoActivity.instance){
            			CallVoipVideoActivity.instance.changeVideoView();
            		}
                }  
            	
            	// Clearing the selection lets the next onLayout place all children again.
            	mSelectView=-1;
            	mTouchStartX=0;
            	mTouchStartY=0;
            	
                break;  
            case MotionEvent.ACTION_CANCEL:
            	mSelectView=-1;
            	mTouchStartX=0;
            	mTouchStartY=0;
            	requestLayout();
                break;  
        }  
        // Always claims the event, so later moves and the release of the same gesture reach this
        // view.
        return true;  
    }  
	
	
	/**
	 * Expects all five children to exist, since getNormalRect reads the bounds of each one.
	 */
	private void initRectF(){
		if(null==remoteVideoPreview){
			remoteVideoPreview=getChildAt(REMOTE_VIDEO_VIEW);
		}
		if(null==inCallCtrlMenu){
			inCallCtrlMenu=getChildAt(INCALL_CTRL_MENT);
		}
		if(null==toggleIv){
			toggleIv=getChildAt(INCALL_TOGGLE_CAMERA);
		}
		if(null==inCallTimeTv){
			inCallTimeTv=getChildAt(INCALL_TIME);
		}
		if(null==localVideoView){
			localVideoView=getChildAt(LOCAL_VIDEO_VIEW);
		}
		
		mReVideoPreRect=getNormalRect(remoteVideoPreview);
		mLocalVideoRect=getNormalRect(localVideoView);
		mInCallCtrlRect=getNormalRect(inCallCtrlMenu);
		mInCallTimeRect=getNormalRect(inCallTimeTv);
		mToggleRect=getNormalRect(toggleIv);
		
	}
	
	private boolean isTwoViewClose(View srcView,View dstView){
		RectF srcRect=getNormalRect(srcView);
		RectF dstRect=getNormalRect(dstView);
		return srcRect.intersect(dstRect);
	}
	
	/**
	 * Bounds in the parent's coordinates, built from left, top, width and height.
	 */
	private RectF getNormalRect(View view){
		return new RectF(view.getLeft(), view.getTop(), 
				view.getLeft()+view.getWidth(),
				view.getTop()+view.getHeight());
	}
	
	
	/**
	 * When the rectangles overlap, intersect also cuts srcRect down to the shared area and returns
	 * true.
	 */
	private boolean isTwoViewClose(RectF srcRect,RectF dstRect){
		return srcRect.intersect(dstRect);
	}

}
