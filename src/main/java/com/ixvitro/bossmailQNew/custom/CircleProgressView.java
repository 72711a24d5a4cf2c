/*
 * Holds one progress value that setProgress clamps and stores and onDraw reads. Every size in the
 * drawing (stroke width, ring radius, text size) is derived from the smaller of the view's width
 * and height, so the ring stays round and centred in a box of any shape.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度
 * A grey ring with a white arc for the progress (0 to 100, clockwise from the top) and the
 * percentage in the middle; shown over a picture while it downloads.
 */
public class CircleProgressView extends View {

	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public CircleProgressView(Context context) {
		super(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param progress 0 to 100; may be called from any thread
	 */
	public void setProgress(int progress) {
		// Out-of-range input is clamped rather than rejected, e.g. -5 becomes 0 and 130 becomes
		// 100, so the sweep never goes past a full circle.
		if (progress < 0) {
			progress = 0;
		} else if (progress > MAX) {
			progress = MAX;
		}
		this.progress = progress;
		// postInvalidate only asks for a redraw, which then runs on the UI thread, so a download
		// thread can report progress directly.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// A view not yet laid out (zero width or height) draws nothing.
		if (size <= 0) {
			return;
		}
		float strokeWidth = size / 12f;
		// The stroke is centred on the path, so the radius is pulled in by half the stroke to keep
		// the ring inside the view; e.g. size 120 gives stroke 10 and radius 55.
		float radius = size / 2f - strokeWidth / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.WHITE);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Angle -90 is twelve o'clock and the sweep is 3.6 degrees per percent, e.g. progress 25
		// sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(size / 4f);
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// until the text is centred vertically on cy.
		canvas.drawText(text, cx - textWidth / 2f, cy - (fm.ascent + fm.descent) / 2f, paint);
	}
}
