package com.ixvitro.bossmailQNew.activity.screenlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码绘制控件
 * Nine points in three rows, numbered 0 to 8 row by row. A finger drawn across the points selects
 * them in order; on release the password (the point numbers as digits, e.g. "0125") goes to
 * OnCompleteListener together with a 9-slot array of the point numbers, unused slots holding 9.
 * Fewer than MIN_POINTS points is an error: OnErrorListener is called, the points show red and
 * the drawing clears itself after a moment. A completed drawing stays until clearPassword.
 * When setting a new lock the track between the points is drawn; when unlocking only the
 * selected points light up.
 */
public class ScreenLockView extends View {

	/** Least number of points of a valid password. */
	private static final int MIN_POINTS = 4;
	private static final long ERROR_CLEAR_DELAY = 1000;

	private static final int COLOR_NORMAL = Color.rgb(0xbb, 0xbb, 0xbb);
	private static final int COLOR_SELECTED = Color.rgb(0x2e, 0x9b, 0xe6);
	private static final int COLOR_ERROR = Color.RED;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] pointX = new float[9];
	private final float[] pointY = new float[9];
	private float radius;

	private final List<Integer> selected = new ArrayList<Integer>();
	private float moveX;
	private float moveY;
	private boolean isDrawing = false;
	/** The last drawing was finished; touches are ignored until clearPassword. */
	private boolean isFinish = false;
	private boolean isError = false;
	private boolean isNewScreenLock = false;

	private OnCompleteListener onCompleteListener;
	private OnErrorListener onErrorListener;

	public ScreenLockView(Context context) {
		super(context);
	}

	public ScreenLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param isNew true while a new lock is set (the track is drawn), false when unlocking
	 */
	public void setNewScreenLock(boolean isNew) {
		isNewScreenLock = isNew;
		invalidate();
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		onCompleteListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	/**
	 * Removes the drawing so a new one can be made.
	 */
	public void clearPassword() {
		removeCallbacks(clearRunnable);
		selected.clear();
		isDrawing = false;
		isFinish = false;
		isError = false;
		invalidate();
	}

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = Math.min(w, h);
		float cell = size / 3f;
		float left = (w - size) / 2f;
		float top = (h - size) / 2f;
		radius = cell / 4f;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2f;
			pointY[i] = top + cell * (i / 3) + cell / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int activeColor = isError ? COLOR_ERROR : COLOR_SELECTED;

		// the track
		if (isNewScreenLock && !selected.isEmpty()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 4f);
			paint.setColor(activeColor);
			for (int i = 1; i < selected.size(); i++) {
				int a = selected.get(i - 1);
				int b = selected.get(i);
				canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], paint);
			}
			if (isDrawing) {
				int last = selected.get(selected.size() - 1);
				canvas.drawLine(pointX[last], pointY[last], moveX, moveY, paint);
			}
		}

		// the points
		for (int i = 0; i < 9; i++) {
			boolean isSelected = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 8f);
			paint.setColor(isSelected ? activeColor : COLOR_NORMAL);
			canvas.drawCircle(pointX[i], pointY[i], radius, paint);
			if (isSelected) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pointX[i], pointY[i], radius / 3f, paint);
			}
		}
	}

	/**
	 * The point under (x, y), or -1.
	 */
	private int findPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	private void selectPoint(float x, float y) {
		int index = findPoint(x, y);
		if (index < 0 || selected.contains(index)) {
			return;
		}
		if (!selected.isEmpty()) {
			// A point passed over between the last one and this one is taken too (e.g. 0 to 2
			// takes 1).
			int last = selected.get(selected.size() - 1);
			int lastRow = last / 3, lastCol = last % 3;
			int row = index / 3, col = index % 3;
			if ((lastRow + row) % 2 == 0 && (lastCol + col) % 2 == 0) {
				int middle = (lastRow + row) / 2 * 3 + (lastCol + col) / 2;
				if (!selected.contains(middle)) {
					selected.add(middle);
				}
			}
		}
		selected.add(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isFinish) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				removeCallbacks(clearRunnable);
				selected.clear();
				isError = false;
				isDrawing = true;
				moveX = x;
				moveY = y;
				selectPoint(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (isDrawing) {
					moveX = x;
					moveY = y;
					selectPoint(x, y);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isDrawing) {
					isDrawing = false;
					finishDrawing();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				clearPassword();
				break;
		}
		return true;
	}

	private void finishDrawing() {
		if (selected.isEmpty()) {
			invalidate();
			return;
		}
		if (selected.size() < MIN_POINTS) {
			isError = true;
			invalidate();
			if (onErrorListener != null) {
				onErrorListener.onError();
			}
			postDelayed(clearRunnable, ERROR_CLEAR_DELAY);
			return;
		}
		isFinish = true;
		invalidate();
		StringBuilder password = new StringBuilder();
		int[] indexes = new int[9];
		for (int i = 0; i < 9; i++) {
			indexes[i] = 9;
		}
		for (int i = 0; i < selected.size(); i++) {
			password.append(selected.get(i));
			indexes[i] = selected.get(i);
		}
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(password.toString(), indexes);
		}
	}

	public interface OnCompleteListener {
		/**
		 * @param password     the point numbers as digits, in drawing order
		 * @param pointIndexes the point numbers in 9 slots, unused slots 9
		 */
		public void onComplete(String password, int[] pointIndexes);
	}

	public interface OnErrorListener {
		public void onError();
	}
}
