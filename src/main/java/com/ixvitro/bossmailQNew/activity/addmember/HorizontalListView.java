/*
 * Keeps only the adapter views that overlap the visible width and moves them by the difference
 * between the requested and the current scroll position. Touches pass through dispatchTouchEvent
 * to a GestureDetector whose callbacks change mNextX or start the Scroller and then ask for a
 * layout. onLayout does the work in a fixed order: it clamps mNextX, drops children that left the
 * screen, adds new ones at either end from the two index counters, and places them from
 * mDisplayOffset. A data change keeps the scroll position, while a new adapter or invalidated data
 * starts again from the first item.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表（已选成员头像栏）
 * Lays the adapter's views out from left to right, scrolls and flings horizontally, recycles the
 * views that leave the screen and reports taps to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the view left of the first child. */
	private int mLeftViewIndex = -1;
	/** Adapter position of the view right of the last child. */
	private int mRightViewIndex = 0;
	/**
	 * Scroll position the children are currently laid out at; onLayout sets it to mNextX once they
	 * are placed.
	 */
	private int mCurrentX;
	/**
	 * Requested scroll position, moved by drags and by the Scroller and clamped to 0..mMaxX in
	 * onLayout.
	 */
	private int mNextX;
	/**
	 * Largest scroll position; it stays at Integer.MAX_VALUE until the last adapter item has been
	 * added by fillListRight.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first child; it is negative while that child sticks out past the left
	 * edge.
	 */
	private int mDisplayOffset = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Views removed at either end, handed back to the adapter as convertView, so a view may be
	 * reused for any position.
	 */
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private boolean mDataChanged = false;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Resets the scroll state to the start and makes a new Scroller and GestureDetector; it is
	 * used by the constructors, reset and the rebuild in onLayout.
	 */
	private synchronized void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}

	/**
	 * onChanged keeps the scroll position through mDataChanged, while onInvalidated starts again
	 * from the first item.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * A viewPos of -1 appends at the right end and 0 inserts at the left; each child is measured
	 * to at most this view's width and height.
	 */
	private void addAndMeasureChild(final View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Rebuilds all children at the old scroll position.
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// While a fling runs, the Scroller gives the next position, and the post at the end of
		// onLayout keeps asking for layouts until it finishes.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Positive dx moves the children right; for example mCurrentX 100 and mNextX 130 give dx
		// -30, so every child shifts 30 pixels left.
		int dx = mCurrentX - mNextX;
		// Removal runs before filling so the freed views are in the queue for reuse, and filling
		// starts from the edges of the children that remain.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * With no children both edges are 0, so only the right fill adds views.
	 */
	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// The last item is placed: the list can scroll no further than this.
				mMaxX = mCurrentX + rightEdge - getWidth();
			}
			// When every item fits, for example rightEdge 200 in a width of 300, the formula gives
			// -100, and clamping it to 0 stops all scrolling.
			if (mMaxX < 0) {
				mMaxX = 0;
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		// An mLeftViewIndex of -1 means the first item is already shown.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	/**
	 * Left removals add the child's width to mDisplayOffset so the remaining children keep their
	 * places, and both index counters move so they still point just outside the children.
	 */
	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth + child.getPaddingRight();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The children see the event first and the detector sees every event too; the result is
		// true if either one handled it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private boolean onFling(float velocityX) {
		synchronized (HorizontalListView.this) {
			// The velocity is negated because a leftward swipe (negative) must raise the scroll
			// position, and the fling is bounded to 0..mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	private boolean onDown() {
		mScroller.forceFinished(true);
		return true;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return HorizontalListView.this.onFling(velocityX);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				// distanceX is positive when the finger moves left, which raises the scroll
				// position.
				mNextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isEventWithinView(e, child)) {
					OnItemClickListener listener = getOnItemClickListener();
					if (listener != null) {
						// Children map to adapter positions from mLeftViewIndex + 1; for example,
						// mLeftViewIndex 2 and the second child (i 1) give position 4.
						int position = mLeftViewIndex + 1 + i;
						listener.onItemClick(HorizontalListView.this, child, position,
								mAdapter.getItemId(position));
					}
					break;
				}
			}
			return true;
		}

		// Compares raw screen coordinates with the child's position on screen, so the list's own
		// offset does not matter.
		private boolean isEventWithinView(MotionEvent e, View child) {
			int[] childPosition = new int[2];
			child.getLocationOnScreen(childPosition);
			int left = childPosition[0];
			int right = left + child.getWidth();
			int top = childPosition[1];
			int bottom = top + child.getHeight();
			float x = e.getRawX();
			float y = e.getRawY();
			return x >= left && x <= right && y >= top && y <= bottom;
		}
	};

}
