/*
 * TextView whose links open on a tap, while holding a link for about one second fires a long-click
 * listener stored on the view instead. One shared movement method tracks each touch. On down it
 * selects the link under the finger and queues a delayed message. On up it cancels that message
 * and opens the link only if no long click happened. Moving more than 5dp, or any other action,
 * cancels both the message and the selection. The view reports through linkHit whether the touch
 * landed on a link, so touches elsewhere are not consumed.
 */
package com.ixvitro.bossmailQNew.custom.textview;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.gestureimageview.MathUtils;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class LinkTextView extends TextView {
    private OnLongClickListener onLongClickListener;
    
	/**
	 * Static, so it is shared by all instances; it is set when the long-click listener runs and
	 * cleared on the next up, move-out or other event, so that the up does not also open the link.
	 */
	private static boolean hadLongClick  = false;//是否已经发生过长按了。
	public static final int TO_DO_LONG_CLICK = 1;
	/**
	 * Delay in milliseconds before a held link counts as a long press.
	 */
	public static final int LONG_CLICK_DELAY_TIME = 1000;
	
    /**
     * Set by the movement method during a touch and returned from onTouchEvent, which first resets
     * it to false.
     */
    public boolean linkHit=false;//本次触摸是否点中了链接
    
    public LinkTextView(Context context) {
        super(context);
		// Each constructor installs the same shared movement method instance.
		setMovementMethod(LocalLinkMovementMethod.getInstance());
	}

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		setMovementMethod(LocalLinkMovementMethod.getInstance());
	}
	public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
		setMovementMethod(LocalLinkMovementMethod.getInstance());
	}

	/**
	 * Because one instance serves every LinkTextView, currentTv, the down flag, the start point
	 * and the pending message all belong to whichever view was touched last.
	 */
	static public class LocalLinkMovementMethod extends LinkMovementMethod {
        public View.OnLongClickListener listener;
        public TextView currentTv;
        public static LocalLinkMovementMethod sInstance;
        private boolean isActionDown = false;
        
        /**
         * Point of the first down in a gesture; isRecord stops later downs from moving it until an
         * up or a cancel resets it.
         */
        private Point p;
        private boolean isRecord = false;
        /**
         * Movement slop of 5dp, in pixels, computed once from the global context when the instance
         * is created.
         */
        private final int dip5px = AndroidUtil.dip2px(GlobalData.globalContext, 5F);
        
        public LongClickHandler mHandler = new LongClickHandler();
        
        public class LongClickHandler extends Handler{
        	
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		if(msg.what == TO_DO_LONG_CLICK){
        			// Runs about one second after a down on a link, unless an up, a move past the
        			// slop, or another action removed the message first.
        			doLongClick();
        		}
        	}
        }
        
        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new LocalLinkMovementMethod();
          return sInstance;
        }

        public void doLongClick(){
        	// The listener is read from the last-touched view when the message fires; if that view
        	// has none, the long press does nothing and the following up still opens the link.
        	if(currentTv instanceof LinkTextView){
                listener = ((LinkTextView) currentTv).getLongClickListener();
            	if(listener != null){
            		hadLongClick=true;
            		listener.onLongClick(currentTv);
            	}
        	}
        }
        
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,  MotionEvent event) {
        	this.currentTv = widget;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) { 
            	isActionDown = true;
                int x = (int) event.getX(); 
                int y = (int) event.getY();
                if(!isRecord){
                	p = new Point(x, y);
                	isRecord = true;
                }
                
                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll; for example, a touch at x=50 with 10px left padding and no scroll maps
                // to layout x=40.
                x -= widget.getTotalPaddingLeft(); 
                y -= widget.getTotalPaddingTop(); 
                
                x += widget.getScrollX(); 
                y += widget.getScrollY(); 
                
                Layout layout = widget.getLayout(); 
                int line = layout.getLineForVertical(y); 
                int off = layout.getOffsetForHorizontal(line, x); 
                float right = layout.getLineRight(line); 
                ClickableSpan[] link = buffer.getSpans(off, off,ClickableSpan.class); 
                boolean hit = false;
                // The x <= right check rejects touches past the end of a short line, where the
                // offset would still land on the last character and could match a link ending
                // there.
                if (link.length != 0 && x <= right) { 
                	//设置选择范围,从输入点开始选择到输入结束。 
                	Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                	if(widget instanceof LinkTextView)((LinkTextView)widget).linkHit=true;
                	
                	//按下时不执行Link事件，延时后触发长按
                	mHandler.sendEmptyMessageDelayed(TO_DO_LONG_CLICK, LONG_CLICK_DELAY_TIME);
                	hit = true;
                }else{
                	//如果没有找到点击内容
                	Selection.removeSelection(buffer);  
                }
				// Touch handles scrolling, and the result is whether a link was hit, so a down on
				// plain text is not claimed here.
				Touch.onTouchEvent(widget, buffer, event);
				return hit;
            }else if(action == MotionEvent.ACTION_UP){
				isRecord = false;
				mHandler.removeMessages(TO_DO_LONG_CLICK);
            	// The link opens only if this gesture began with a down and the long-click
            	// listener did not run.
            	if(isActionDown && !hadLongClick){
            		isActionDown = false;
            		hadLongClick = false;
            		int x = (int) event.getX(); 
                    int y = (int) event.getY(); 
                    
                    x -= widget.getTotalPaddingLeft(); 
                    y -= widget.getTotalPaddingTop(); 
                    
                    x += widget.getScrollX(); 
                    y += widget.getScrollY(); 
                    
                    Layout layout = widget.getLayout(); 
                    int line = layout.getLineForVertical(y); 
                    int off = layout.getOffsetForHorizontal(line, x); 
                    float right = layout.getLineRight(line); 
                    ClickableSpan[] link = buffer.getSpans(off, off,ClickableSpan.class); 
                    if (link.length != 0 && x <= right) { 
                    	// Only the first span at the offset runs; any other overlapping spans are
                    	// ignored.
                    	link[0].onClick(widget); //点击执行链接内容
                    	if(widget instanceof LinkTextView)((LinkTextView)widget).linkHit=true;
                    	return true;
                    }
                    //如果没有找到点击内容
                	Selection.removeSelection(buffer);  
    				Touch.onTouchEvent(widget, buffer, event); 
            	}else{
            		//没有Down事件或已经发生过长按，直接clear
    				hadLongClick = false;
    				isActionDown = false;
                	Selection.removeSelection(buffer);  
    				Touch.onTouchEvent(widget, buffer, event); 
            	}
            	
				return false;
            }else if(action == MotionEvent.ACTION_MOVE){
            	//移动超出范围则取消长按
            	if(!isRecord || Math.abs(MathUtils.distance(p.x, p.y, event.getX(), event.getY())) > dip5px){
            		mHandler.removeMessages(TO_DO_LONG_CLICK);
            		isActionDown = false;
            		hadLongClick = false;
            		Selection.removeSelection(buffer);  
            		Touch.onTouchEvent(widget, buffer, event); 
            	}
            	return false;
            }

            
            //其他事件：取消长按并清除选择
            mHandler.removeMessages(TO_DO_LONG_CLICK);
			hadLongClick = false;
			isActionDown = false;
			isRecord = false;
        	Selection.removeSelection(buffer);  
			Touch.onTouchEvent(widget, buffer, event); 
			return false;
        }
    }
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
		// Reset before delegating, because the movement method only ever sets it to true during
		// this event.
		linkHit=false;
		super.onTouchEvent(event);
		// Returns whether a link was hit instead of super's result, so touches on plain text pass
		// on to parent views.
		return linkHit;
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// The listener is kept here rather than registered with View, so only the movement
		// method's delayed message ever calls it.
		this.onLongClickListener = l;
	}

	public OnLongClickListener getLongClickListener() {
		return onLongClickListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		//AC关闭的时候把OnLong事件也让GC处理掉
		onLongClickListener = null;
		// Clears the shared movement method's references only if they point at this view, which
		// drops any pending long click and stops the method from holding the detached view.
		LocalLinkMovementMethod method = LocalLinkMovementMethod.sInstance;
		if (method != null && method.currentTv == this) {
			method.mHandler.removeMessages(TO_DO_LONG_CLICK);
			method.currentTv = null;
			method.listener = null;
		}
	}
    
    
}
