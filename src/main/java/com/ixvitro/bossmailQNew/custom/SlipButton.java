/*
 * Toggle switch drawn from an on background, an off background and a thumb bitmap. Touches feed
 * onTouch, which tracks the finger in nowX while sliding and, on release or cancel, flips
 * nowChoose through setChecked and reports the new state to the OnChangedCallBack. onDraw reads
 * nowChoose, nowX and the sliding flag to choose the background and place the thumb. When needNet
 * is set, a network check through ZzyUtil decides whether a touch is handled at all.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class SlipButton extends View implements View.OnTouchListener {
	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slip_btn;
	/**
	 * Thumb rectangles for the off state at the left edge and the on state at the right edge of
	 * the background.
	 */
	private Rect onRectOn;
	private Rect onRectOff;
	/**
	 * Only onTouch reads this flag; while false every touch is rejected.
	 */
	private boolean enabled = true;
	public boolean nowChoose = false;

	private boolean OnSlip = false;
	public float downX = 0, nowX = 0;
	private boolean needNet = false;
	private OnChangedCallBack chgLsn;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public boolean isNeedNet() {
		return needNet;
	}

	public void setNeedNet(boolean needNet) {
		this.needNet = needNet;
	}

	public void setChecked(boolean checked) {
		if (checked) {
			nowChoose = true;
			nowX = 70.0f;
		} else {
			nowChoose = false;
			nowX = 0.0f;
		}
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			this.enabled = true;
		} else {
			this.enabled = false;
		}
	}

	private void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.system_setting_on_btn);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.system_setting_off_btn);
		slip_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.system_setting_white_btn);
		onRectOn = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		onRectOff = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,
				bg_off.getWidth(), slip_btn.getHeight());
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float left_on;
		int bgWidth;
		int halfThumbWidth;
		// The background follows nowX, not nowChoose: the off image is used while nowX is left of
		// half the on image's width.
		if (nowX < (bg_on.getWidth() / 2)) {
			halfThumbWidth = (slip_btn.getWidth() / 2);
			bgWidth = bg_off.getWidth();
			canvas.drawBitmap(bg_off, matrix, paint);
		} else {
			bgWidth = bg_on.getWidth();
			halfThumbWidth = (slip_btn.getWidth() / 2);
			canvas.drawBitmap(bg_on, matrix, paint);
		}
		// While sliding, the thumb is centred on the finger; with a 120-pixel background, a
		// 50-pixel thumb and nowX of 100, left_on is 75 and the clamp below lowers it to 70.
		if (OnSlip) {
			if (nowX >= bg_on.getWidth()) {
				left_on = bg_on.getWidth() - slip_btn.getWidth() / 2;
			} else {
				if (nowX < 0)
					left_on = 0;
				else
					left_on = nowX - slip_btn.getWidth() / 2;
			}
		} else {
			if (nowChoose) {
				left_on = onRectOff.left;
				// When checked, the on background is drawn over whichever image the nowX test
				// chose.
				canvas.drawBitmap(bg_on, matrix, paint);
			} else {
				left_on = onRectOn.left;
			}
		}
		if (left_on < 0) {
			left_on = 0;
		} else if (left_on > bg_on.getWidth() - slip_btn.getWidth()) {
			left_on = bg_on.getWidth() - slip_btn.getWidth();
		}
		canvas.drawBitmap(slip_btn, left_on, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!enabled) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isNeedNet()) {
				ZzyUtil.ToastForNetState(getContext(), true);
				return false;
			}
			nowX = event.getX();
			// A move outside the background's bounds still updates nowX but returns false, so no
			// redraw is requested for it.
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight()) {
				return false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isNeedNet()) {
				ZzyUtil.ToastForNetState(getContext(), true);
				return false;
			}
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight()) {
				return false;
			}
			OnSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			// With needNet set and the network up, the slide ends and the listener gets the
			// unchanged state; the switch does not flip here.
			if (isNeedNet()) {
				boolean isNetOn = ZzyUtil.ToastForNetState(getContext(), true);
				if (!isNetOn) {
					return false;
				} else {
					OnSlip = false;
					chgLsn.OnChanged(this, nowChoose);
					return false;
				}
			}
			// Release toggles the state whatever position the finger reached, so a tap and a drag
			// both flip it.
			OnSlip = false;
			boolean lastChoose = nowChoose;
			setChecked(!lastChoose);
			chgLsn.OnChanged(this, nowChoose);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isNeedNet()) {
				boolean isNetOn = ZzyUtil.ToastForNetState(getContext(), true);
				if (!isNetOn) {
					return false;
				} else {
					OnSlip = false;
					chgLsn.OnChanged(this, nowChoose);
					return false;
				}
			}
			OnSlip = false;
			boolean lastChoose2 = nowChoose;
			setChecked(!lastChoose2);
			chgLsn.OnChanged(this, nowChoose);
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	public void setOnChangedCallBack(OnChangedCallBack callBack) {
		chgLsn = callBack;
	}
}
