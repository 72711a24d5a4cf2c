/*
 * Draws a supplied QR bitmap as a centred square two thirds of the screen width, placed 50dp below
 * the view's top. Nothing is drawn until drawQRCodeBitmap provides a bitmap.
 */
package com.ixvitro.bossmailQNew.activity.Zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class QRCodeCardView extends View 
{	
	private Bitmap qrCodeBm;
	
	private final int dip50topx;
	
	public QRCodeCardView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		dip50topx = AndroidUtil.dip2px(getContext(), 50);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		if( null == qrCodeBm )
		{
			return;
		}
		
		final int full_width = GlobalData.getScreenWidth(false);
		
		// With a screen width of 1080px, the square is 720px wide and starts 180px from the left.
		final int qrCodeWidth = full_width * 2 / 3;
		final int leftpx = (full_width - qrCodeWidth) / 2;
		final Rect dstRect = new Rect(leftpx, dip50topx, leftpx + qrCodeWidth, dip50topx +qrCodeWidth);
		
		canvas.drawBitmap(qrCodeBm, null, dstRect, null);
	}
	
	public void drawQRCodeBitmap(Bitmap bm)
	{
		this.qrCodeBm = bm;
		// invalidate schedules onDraw, so the new bitmap appears on the next frame.
		this.invalidate();
	}
}
