/*
 * Draws a circular progress indicator. The constructors read colours, sizes, max and style from
 * XML attributes, with defaults. onDraw paints the background ring, the percentage text and the
 * progress arc in turn with one shared Paint. setProgress clamps the value and requests a redraw.
 * The centre's x and y both come from the width alone, so on a view taller than it is wide the
 * circle sits at the top.
 */
package com.ixvitro.bossmailQNew.custom.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitro.bossmailQNew.R;

/**
 * 圆形进度条
 * A ring (style STROKE) or a filling pie (style FILL) showing progress / max, clockwise from the
 * top, with the percentage in the middle when textIsDisplayable. Colours, ring width, text size
 * and max come from the RoundProgressBar attributes.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * Reused on every draw, so each section of onDraw sets the style, colour and stroke width it
	 * needs before drawing.
	 */
	private final Paint paint = new Paint();
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		// getDimension returns pixels, so the defaults 15 and 5 are raw pixels, not dp.
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = getWidth() / 2f;
		// Half the stroke is subtracted so the ring's outer edge meets the view edge: width 100
		// with roundWidth 10 gives centre 50, radius 45, and a stroke from 40 to 50.
		float radius = centre - roundWidth / 2;

		// the background ring
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, paint);

		// the percentage
		int percent = max > 0 ? (int) (((float) progress / (float) max) * 100) : 0;
		// Text appears only in STROKE style and not at 0%, and the percent truncates, so progress
		// 1 of 300 (0.33%) shows no text.
		if (textIsDisplayable && style == STROKE && percent != 0) {
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			// Adding half the text size to the baseline roughly centres the digits vertically.
			canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
		}

		// the progress arc
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// Angles start at -90, twelve o'clock, and run clockwise: progress 25 of 100 sweeps 90
		// degrees to three o'clock, and max 0 sweeps nothing.
		float sweep = max > 0 ? 360f * progress / max : 0;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				// useCenter true draws a pie wedge, and FILL_AND_STROKE widens it by half the
				// stroke; zero progress skips the draw.
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}

	/**
	 * Clamped to 0..max; may be called from any thread.
	 */
	public synchronized void setProgress(int progress) {
		// Clamps against the current max, so setProgress(150) with max 100 stores 100;
		// postInvalidate lets a worker thread request the redraw.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
