/*
 * Draws a bitmap centred on a touch point (x, y) and, while that point stays within MAX_DIS pixels
 * of an anchor (firstX, firstY), a red line and anchor circle that thin out as the distance grows.
 * Callers feed both points through the setters and must request a redraw themselves, since none of
 * the setters invalidates the view. Touch input is not handled here but forwarded to the view
 * given to setRedPointView. The bitmap is static, so every instance draws the same image and each
 * constructor call replaces it.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvitro.bossmailQNew.R;

public class Canvas4RedPointView extends View {

	Context context;

	public boolean shouldDrawLine = true;
	public static boolean moving = false;

	public static final int MAX_DIS = 100;

	/**
	 * All four coordinates start at -1, which onDraw treats as unset: nothing is drawn until x and
	 * y are non-negative, and the line needs a positive anchor.
	 */
	float x = -1, y = -1, firstX = -1, firstY = -1;

	private Paint paint;

	public static Bitmap bitmap;

	public static void initForDraw(Bitmap bitmap) {
		Canvas4RedPointView.bitmap = bitmap;
	}

	public Canvas4RedPointView(Context context) {
		super(context);
		initPaint();
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.conver_number_bg1);
	}

	public Canvas4RedPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.conver_number_bg1);
	}

	public Canvas4RedPointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.conver_number_bg1);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeWidth(8);

	}

	public void setFirstX(float firstX) {
		this.firstX = firstX;
	}

	public void setFirstY(float firstY) {
		this.firstY = firstY;
	}

	public void setx(float x) {
		this.x = x;
	}

	public void sety(float y) {
		this.y = y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// With no target view every event is still consumed by returning true.
		if (rpView != null) {
			return rpView.dispatchTouchEvent(event);
		} else {
			return true;
		}
	}

	private View rpView;

	public void setRedPointView(View rpView) {
		this.rpView = rpView;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (firstX > 0 && firstY > 0) {
			double diatance = Math.sqrt(Math.pow(firstX - x, 2)
					+ Math.pow(firstY - y, 2));

			// Once the distance reaches MAX_DIS the flag turns false and stays false, so the line
			// does not return when the point comes back near the anchor unless a caller resets the
			// public field.
			if (shouldDrawLine && diatance < MAX_DIS) {
				// Thickness and radius fall linearly to zero at MAX_DIS; at distance 50 the stroke
				// is (1 - 0.5) * 18 = 9 and the circle radius 20 * 0.5 = 10.
				paint.setStrokeWidth((float) ((1 - diatance / MAX_DIS) * 18));
				canvas.drawLine(firstX, firstY, this.x, this.y, paint);

				canvas.drawCircle(firstX, firstY, (float) (20 * (1 - diatance
						/ MAX_DIS)), paint);
			} else {
				shouldDrawLine = false;
			}
		}

		if (x < 0 || y < 0)
			return;

		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y
				- bitmap.getHeight() / 2, paint);

	}


	public static Bitmap converViewToBitMap(View myView) {
		// buildDrawingCache has to run first so getDrawingCache has content to copy from.
		myView.buildDrawingCache();
		Bitmap map = Bitmap.createBitmap(myView.getDrawingCache());

		return map;

	}
}
