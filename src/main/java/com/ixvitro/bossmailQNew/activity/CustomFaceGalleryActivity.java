/*
 * Full-screen gallery of the custom face images loaded by BitmapUtil, opened at the position given
 * by the currentPage extra. Each change of selection updates a page label such as "3/5". A Timer
 * hides the label one second later by sending PAGE_VIEW_HIDDEN to a handler on the main looper. A
 * single tap closes the screen. onTouch scales the selected view when two fingers move apart or
 * together, and onDestroy releases the timer, handler and list.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceGalleryAdapter;
import com.ixvitro.bossmailQNew.activity.galleryView.ImageGalleryView;
import com.ixvitro.bossmailQNew.activity.galleryView.SingleTapListener;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomFaceGalleryActivity extends CoreActivity implements
		View.OnTouchListener, SingleTapListener {

	private TextView pageTv;
	/**
	 * Finger spacing at the last scale step. It is updated only after a change larger than 5, so
	 * smaller moves add up until they pass that step.
	 */
	private float beforeLenght = 0.0f; // 两触点距离
	private float afterLenght = 0.0f; // 两触点距离
	/**
	 * True between a second finger going down more than 5 apart from the first and a finger
	 * lifting.
	 */
	private boolean isScale = false; // 是否正在放大缩小图片
	/**
	 * Running zoom factor. It starts at 1.0 and is not reset when another image is selected.
	 */
	private float currentScale = 1.0f; // 当前图片缩放比例
	private List<CustomFaceData> list = new ArrayList<CustomFaceData>();
	/**
	 * Index of the image on show, used for both the selection and the label.
	 */
	private int currentPage = 0; // 当前表情
	// 隐藏页码
	public static final int PAGE_VIEW_HIDDEN = 101;

	private ImageGalleryView imageGallery;

	private CustomFaceGalleryAdapter adapter;
	// 计时器
	private Timer timer;
	private Handler handler;

	public static final int IMAGE_PRE_UPDATE_PROGRESS = 100;

	protected void doOnCreate(Bundle savedInstanceState) {

		super.setContentView(R.layout.custom_face_gallery_layout);
		// The gallery starts at position 0 when no extra is given.
		currentPage = this.getIntent().getIntExtra("currentPage", 0);
		initView();
		initListener();
		initContent();
	}

	private void initView() {
		imageGallery = (ImageGalleryView) this
				.findViewById(R.id.gallery_image);
		pageTv = (TextView) this.findViewById(R.id.pageTv);
	}

	private void initListener() {
		handler = new RefreshHandler(getMainLooper());
	}

	private void initContent() {
		imageGallery.setVerticalFadingEdgeEnabled(false);
		imageGallery.setHorizontalFadingEdgeEnabled(false);
		// The list is replaced here, so the adapter and the label both use the loaded images.
		list = BitmapUtil.getCustomFaceFromPath();
		adapter = new CustomFaceGalleryAdapter(this, list);
		imageGallery.setAdapter(adapter);
		imageGallery.setSelection(currentPage);
		imageGallery.setSingleTapListener(this);
		imageGallery.setOnItemSelectedListener(new GalleryChangeListener());
		setPointView();
	}

	/**
	 * 设置指示点
	 */
	private void setPointView() {
		pageTv.setVisibility(View.VISIBLE);
		// The label counts from 1, so index 0 of 4 images shows as 1 of 4, using the cur_page
		// format string.
		String text = String.format(
				this.getResources().getString(R.string.cur_page),
				currentPage + 1, list.size());
		pageTv.setText(text);
		timeToPage();
	}

	/**
	 * 设置选中点
	 * 
	 * @param current
	 */
	private void setcurrentPoint(int current) {
		// Positions outside the list, and re-selection of the same page, leave the label and timer
		// as they are.
		if (current < 0 || current > list.size() - 1) {
			return;
		}
		if (currentPage == current) {
			return;
		} else {
			currentPage = current;
			String text = String.format(
					this.getResources().getString(R.string.cur_page),
					currentPage + 1, list.size());
			pageTv.setText(text);
			pageTv.setVisibility(View.VISIBLE);
			timer = new Timer();
			timeToPage();
		}

	}

	private void timeToPage() {
		// Any pending hide is cancelled first, so the label disappears one second after the latest
		// page change.
		timerRelease();
		if (timer == null) {
			timer = new Timer();
		}
		// The task runs on the Timer's own thread. It only posts a message, so the label is hidden
		// on the main thread. The null check covers a task that fires after onDestroy.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(PAGE_VIEW_HIDDEN);
				}
			}
		}, 1000);
	}

	private void timerRelease() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK removes the pointer-index bits, so a second finger down or up matches the
		// POINTER cases.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			// 如果两点距离大于5，则判定为多点模式
			if (beforeLenght > 5f) {
				isScale = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		case MotionEvent.ACTION_MOVE:
			pageTv.setVisibility(View.VISIBLE);
			if (isScale) {
				afterLenght = spacing(event);
				if (afterLenght < 5f) {
					return false;
				}
				// Worked example: fingers move from 100 apart to 185.4 apart. The gap is 85.4, so
				// scaleRate is 85.4 / 854 = 0.1, currentScale goes from 1.0 to 1.1, and the view
				// is sized 528 x 939.
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					return false;
				} else if (Math.abs(gapLenght) > 5f) {
					final float scaleRate = gapLenght / 854;
					Animation animation = new ScaleAnimation(currentScale,
							currentScale + scaleRate, currentScale,
							currentScale + scaleRate,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(100);
					animation.setFillAfter(true);
					animation.setFillEnabled(true);
					currentScale = currentScale + scaleRate;
					imageGallery
							.getSelectedView()
							.setLayoutParams(
									new Gallery.LayoutParams(
											(int) (480 * currentScale),
											(int) (854 * currentScale)));
					// Later moves are measured from here, so each step scales only the new change
					// in spacing.
					beforeLenght = afterLenght;
				}
				// The move is consumed while scaling, even when the change was too small to apply.
				return true;
			}

			break;
		default:
			break;
		}
		return false;
	}

	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1. It is called only on a second finger down or while
		// scaling, when two pointers exist.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared gallery flag and stops the timer. The handler is set to null so a late
		// timer task posts nothing.
		GlobalData.isHandlerGallery = false;
		timerRelease();
		adapter = null;
		list.clear();
		handler = null;
	}

	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			setcurrentPoint(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class RefreshHandler extends Handler {
		public RefreshHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMAGE_PRE_UPDATE_PROGRESS:
				// Asks the adapter to refresh its views when an image-progress update arrives.
				adapter.refreshView();
				break;

			case PAGE_VIEW_HIDDEN:
				// Drops the finished timer so that the next timeToPage starts a new one.
				timerRelease();
				pageTv.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void doSngleTap() {
		// finish runs on the UI thread whichever thread the gallery's tap callback comes from.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
}
