package com.ixvitro.bossmailQNew.activity.galleryView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.gestureimageview.GestureImageView;

/**
 * 图片浏览画廊
 * A fling turns one page. Two-finger gestures go to the GestureImageView of the selected page
 * (zoom, turn); while that image is zoomed, dragging and flinging move the image until it reaches
 * its edge, after which the gallery turns the page. A single tap is reported to the
 * SingleTapListener.
 */
public class ImageGalleryView extends Gallery {

	private SingleTapListener singleTapListener;
	private boolean isLandscape = false;
	/** A two-finger gesture has started; the image gets the touches until the last finger is up. */
	private boolean isImageTouch = false;

	public ImageGalleryView(Context context) {
		super(context);
	}

	public ImageGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context a screen implementing SingleTapListener
	 */
	public void setSingleTapListener(Context context) {
		if (context instanceof SingleTapListener) {
			singleTapListener = (SingleTapListener) context;
		}
	}

	/**
	 * On a change of orientation every page goes back to its starting zoom.
	 */
	public void setIsLandscape(boolean isLandscape) {
		if (this.isLandscape == isLandscape) {
			return;
		}
		this.isLandscape = isLandscape;
		for (int i = 0; i < getChildCount(); i++) {
			GestureImageView image = findImage(getChildAt(i));
			if (image != null) {
				image.resetZoom();
			}
		}
	}

	private GestureImageView findImage(View page) {
		if (page == null) {
			return null;
		}
		View v = page instanceof GestureImageView ? page : page.findViewById(R.id.image_gallery_item_image);
		if (v instanceof GestureImageView && v.getVisibility() == View.VISIBLE) {
			return (GestureImageView) v;
		}
		return null;
	}

	private GestureImageView getCurrentImage() {
		return findImage(getSelectedView());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GestureImageView image = getCurrentImage();
		int action = event.getActionMasked();
		if (image != null && (isImageTouch || event.getPointerCount() > 1)) {
			isImageTouch = true;
			image.onGalleryTouch(event);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				isImageTouch = false;
				// Lets the gallery settle on the current page without taking the gesture as a fling.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		GestureImageView image = getCurrentImage();
		if (image != null && image.isImageZoomed() && image.canImageMove(-distanceX)) {
			image.moveImageBy(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		GestureImageView image = getCurrentImage();
		if (image != null && image.isImageZoomed() && image.canImageMove(velocityX)) {
			image.flingImage(velocityX, velocityY);
			return true;
		}
		// One page per fling.
		if (velocityX > 0) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (singleTapListener != null) {
			singleTapListener.doSngleTap();
		}
		return super.onSingleTapUp(e);
	}
}
