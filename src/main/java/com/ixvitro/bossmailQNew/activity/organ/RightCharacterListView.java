/*
 * Draws a vertical strip of index words and reports which word the finger is over. The words from
 * setShowWords share the view's height equally, and a touch's y position selects one of them. The
 * listener is told on down and move, while a release or a touch outside the strip calls
 * onTouchingUp and drops the touch background. LETTER_SIZE is static, so the 14 dp text size is
 * converted once and shared by all instances.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class RightCharacterListView extends View {

	// 触摸事件处理
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private String[] showWords = null;
	private int choose = -1;
	private Paint paint = new Paint();

	private boolean showBkg = false;

	private static float LETTER_SIZE = -1;

	public RightCharacterListView(Context context) {
		super(context);
		initTextSize();
	}

	private void initTextSize() {
		// Only the first instance converts the size; later ones keep the stored pixel value.
		if (LETTER_SIZE < 1) {
			LETTER_SIZE = AndroidUtil.dip2px(GlobalData.globalContext, 14);
			ZzyUtil.printMessage("letterSize:" + LETTER_SIZE);
		}
	}

	public RightCharacterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTextSize();
	}

	public RightCharacterListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTextSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 触摸时绘制背景颜色
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#35000000"));
		}
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		if (showWords == null) {
			return;
		}
		// 表的条目间隔平分
		int singleHeight;
		if (showWords.length == 0) {
			singleHeight = height / 1;
		} else {
			singleHeight = height / showWords.length;
		}

		for (int i = 0; i < showWords.length; i++) {
			paint.setColor(Color.parseColor("#a3a3a3"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(LETTER_SIZE);
			// Centres each word horizontally with its baseline at the bottom of its slot. For
			// example, a 270 px height with 27 words gives 10 px slots, so word 3 sits at y 40.
			float xPos = width / 2 - paint.measureText(showWords[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(showWords[i], xPos, yPos, paint);
			// Because the paint is reset after each word, its color, typeface and size are set
			// again on every pass.
			paint.reset();// 重置画笔
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// For example, y 135 on a 270 px view with 27 words gives c 13.
		final int c = (int) (y / getHeight() * showWords.length);// 点击y坐标所占总高度的比例*showWords数组的长度就等于点击showWords中的个数.

		// Touches above or below the strip are treated like a release and consumed.
		if (c < 0 || c > showWords.length - 1) {
			showBkg = false;
			onTouchingLetterChangedListener.onTouchingUp();
			invalidate();
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_UP:
			onTouchingLetterChangedListener.onTouchingUp();
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			if (action == MotionEvent.ACTION_DOWN) {
				showBkg = true;
			}
			if (listener != null && (c < showWords.length)) {
				listener.onTouchingLetterChanged(showWords[c]);
				choose = c;
			}
			invalidate();
			break;
		default:
			invalidate();
			break;
		}
		// Consuming every event keeps the later moves and the release of the gesture coming to
		// this view.
		return true;
	}

	public void setShowWords(String[] showWords) {
		this.showWords = showWords;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);

		public void onTouchingUp();
	}

}
