/*
 * Scanner overlay that shades everything outside an area inset 20dp within the camera's framing
 * rect, draws four corner brackets around that area, and moves a scan line bitmap down it. Each
 * onDraw reads the framing rect from CameraManager, advances the line and asks for a redraw of the
 * frame area 20ms later, so the animation keeps running by itself while a framing rect exists.
 */
package com.ixvitro.bossmailQNew.activity.Zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.Zxing.camera.CameraManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View 
{
	private final int dip1topx;
	private final int dip5topx;
	private final int dip4topx;
	private final int dip10topx;
	private final int dip20topx;
	private final int dip25topx;
	
	
	/**
	 * Half of the 4dp stroke. Shifting each bracket line by it puts the stroke's outer edge 5dp
	 * inside the area, exactly where the crossing line begins.
	 */
	private final int offset;
	private final int lineLong;
	private final Paint paint;
	private final int resultColor;
	private final int laserColor;

	private Bitmap scanLine;
	
	private Collection<ResultPoint> possibleResultPoints;
	private static final long ANIMATION_DELAY = 20L;
	
	/**
	 * Top y of the scan line in pixels. 0 means it has not been placed yet, so the next onDraw
	 * starts it at the top of the inner area.
	 */
	private int scanLineLocation = 0;
	
	public ViewfinderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		paint = new Paint();
		Resources resources = getResources();
		resultColor = resources.getColor(R.color.result_view);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		scanLine = ((BitmapDrawable)resources.getDrawable(R.drawable.zxing_scanning_line)).getBitmap();
		possibleResultPoints = new HashSet<ResultPoint>(5);
		
		this.dip1topx = AndroidUtil.dip2px(getContext(), 1);
		this.dip5topx = AndroidUtil.dip2px(getContext(), 5);
		this.dip4topx = AndroidUtil.dip2px(getContext(), 4);
		this.dip10topx = AndroidUtil.dip2px(getContext(), 10);
		this.dip20topx = AndroidUtil.dip2px(getContext(), 20);
		this.dip25topx = AndroidUtil.dip2px(getContext(), 25);
		
		this.offset =  dip4topx / 2;
		this.lineLong = dip5topx + offset;
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		Rect frame = CameraManager.get().getFramingRect();
		// Without a framing rect nothing is drawn and no redraw is scheduled, so the animation
		// stops until drawViewfinder invalidates again.
		if (frame == null)
		{
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		final Rect innerRect = new Rect(frame.left+dip20topx, frame.top+dip20topx, frame.right-dip20topx, frame.bottom-dip20topx);
		paint.setColor(resultColor);
		// Four bands shade the area above, below, left and right of the inner area. The +1 leaves
		// the inner area's right column and bottom row unshaded.
		canvas.drawRect(0, 0, width, innerRect.top, paint);
		canvas.drawRect(0, innerRect.top, innerRect.left, innerRect.bottom + 1, paint);
		canvas.drawRect(innerRect.right + 1, innerRect.top, width, innerRect.bottom + 1, paint);
		canvas.drawRect(0, innerRect.bottom + 1, width, height, paint);
		
		
	    paint.setColor(laserColor);
	    paint.setStrokeWidth(dip4topx);
	    
	    //左上角
	    canvas.drawLine(innerRect.left+dip5topx, innerRect.top+lineLong, innerRect.left+dip25topx+offset, innerRect.top+lineLong, paint);
	    // At density 2 (stroke 8px, offset 4, lineLong 14), the top-left horizontal line runs at
	    // y=top+14 from left+10 to left+54. The vertical line runs at x=left+14 from top+10 to
	    // top+54, and the other corners mirror this.
	    canvas.drawLine(innerRect.left+lineLong, innerRect.top+dip5topx, innerRect.left+lineLong,innerRect.top+dip25topx+offset, paint);
	    
	    //左下角
	    canvas.drawLine(innerRect.left+dip5topx, innerRect.bottom-lineLong, innerRect.left+dip25topx+offset, innerRect.bottom-lineLong, paint);
	    canvas.drawLine(innerRect.left+lineLong, innerRect.bottom-dip5topx, innerRect.left+lineLong,innerRect.bottom-dip25topx-offset, paint);
	    
	    //右上角
		canvas.drawLine(innerRect.right-dip5topx,  innerRect.top+lineLong, innerRect.right-dip25topx-offset, innerRect.top+lineLong, paint);
		canvas.drawLine(innerRect.right-lineLong, innerRect.top+dip5topx, innerRect.right-lineLong, innerRect.top+dip25topx+offset, paint);
		
		
		//右下角
		canvas.drawLine(innerRect.right-dip5topx, innerRect.bottom-lineLong, innerRect.right-dip25topx-offset, innerRect.bottom-lineLong, paint);
		canvas.drawLine(innerRect.right-lineLong, innerRect.bottom-dip5topx, innerRect.right-lineLong, innerRect.bottom-dip25topx-offset, paint);
		
		if(0 == scanLineLocation)
		{
			scanLineLocation = frame.top+dip20topx;
		}
		else
		{
			// The line moves 1dp per frame and wraps to the top once it passes 40dp above the
			// frame bottom. At density 2 with frame top 100 and bottom 500, it runs from 140 to
			// 420 in 2px steps.
			scanLineLocation += dip1topx;
			
			if(scanLineLocation > frame.bottom-dip20topx*2)
			{
				scanLineLocation = frame.top+this.dip20topx;
			}
		}
		
		
		// The line bitmap is stretched to the frame width minus 10dp on each side and drawn 10dp
		// tall.
		final Rect scanLineRect = new Rect(frame.left+dip10topx, scanLineLocation, frame.right-dip10topx, scanLineLocation+dip10topx);
		canvas.drawBitmap(scanLine, null, scanLineRect, null);
		
		// Redraw the framing area again after the animation delay.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,frame.right, frame.bottom);
	}

	public void drawViewfinder() 
	{
		invalidate();
	}

	/**
	 * Only triggers a redraw; the given bitmap is not drawn.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) 
	{
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) 
	{
		possibleResultPoints.add(point);
	}

}
