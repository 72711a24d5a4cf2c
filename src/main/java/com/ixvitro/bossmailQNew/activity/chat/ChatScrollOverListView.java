/*
 * A ListView that adds a pull-down header with a progress bar and drives it with a small state
 * machine fed by touch input. init measures the inflated header and hides it above the list with a
 * negative top padding equal to its height. onTouchEvent tracks a drag that starts with the header
 * as first visible row and moves between NONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING,
 * while changeHeaderViewByState applies the padding and progress visibility for the resting
 * states. The host ends a refresh with onRefreshComplete or setState. Touch and scroll events also
 * go to an OnScrollOverListener, which can consume them.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvitro.bossmailQNew.R;

/**
 * @description ListView控件下拉刷新实现
 */
public class ChatScrollOverListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Static, so one flag is shared by every instance; set to true when a release moves the state
	 * into REFRESHING.
	 */
	public static boolean canRefresh = false;
	/**
	 * Divisor on finger travel: the header shows one pixel for every three pixels dragged, so a
	 * 60px header needs a 180px drag to reach RELEASE_TO_REFRESH.
	 */
	private static final int RATIO = 3;
	
	/**
	 * 单击或松开后，显示释放刷新
	 */
	public final static int RELEASE_TO_REFRESH = 0;
	/**
	 * 下拉过程中,显示下拉刷新
	 */
	public final static int PULL_TO_REFRESH = 1;
	/**
	 * 刷新中
	 */
	public final static int REFRESHING = 2;
	/**
	 * 默认无操作(恢复原样)
	 */
	public final static int NONE = 3;
	/**
	 * 加载中
	 */
	public final static int LOADING = 4;
	/**
	 * ListView的head
	 */
	private View headView = null;
	/**
	 * Inner view of the header whose background setHeadColor changes.
	 */
	private View mainHeadView = null;
	private ProgressBar mProgress = null;
	/**
	 * 标志手指是否在屏幕上(判断是否触屏到listview)
	 */
	private boolean isRecord;
	/**
	 * 内容高度
	 */
	private int headContentHeight;
	/**
	 * 是否正在单击或松开刷新
	 */
	private boolean isBack;
	/**
	 * 刷新当前状态
	 */
	private int state;

	/**
	 * 当前第一条显示的位置
	 */
	private int firstItemIndex;

	/**
	 * Raw screen Y of the previous event, used for the move delta; startY instead uses view-local
	 * getY.
	 */
	private int mLastY;

	/**
	 * Number of trailing adapter items left out when checking whether the list is scrolled to its
	 * bottom; 0 until setBottomPosition is called.
	 */
	private int mBottomPosition;
	
	public ChatScrollOverListView(Context context) {
		super(context);
		init(context);
	}

	public void setHeadColor(int color) {
		mainHeadView.setBackgroundColor(color);
	}

	public ChatScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatScrollOverListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化ListView各个属性状态
	 * 
	 * @param context
	 */
	private void init(Context context) {

		mBottomPosition = 0;
		
		// A zero cache colour hint keeps the list from drawing an opaque cache colour while
		// scrolling.
		setCacheColorHint(0);

		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.chat_load_more_header, null);
		mainHeadView = headView.findViewById(R.id.refreshable_head);
		mProgress = (ProgressBar) headView.findViewById(R.id.refreshable_list_progress);

		// The header is measured by hand because it has not been laid out yet, so its measured
		// height would still be 0 here.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus the full height pushes the whole header out of view, which is the
		// NONE look.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);

		headView.invalidate();

		// Added as a non-selectable header, so it is adapter position 0 and firstItemIndex 0 means
		// it is the first row.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		state = NONE;
	}

	/**
	 * When false, move events skip the pull-to-refresh states but are still passed to the listener
	 * and bottom check.
	 */
	public boolean showRefresh = true;

	/**
	 * Lets the host force a state, e.g. REFRESHING shows the header and progress with no drag.
	 */
	public void setState(int s) {
		state = s;
		changeHeaderViewByState();
	}

	public int getState() {
		return state;
	}

	/**
	 * touch事件监听,控制listview的刷新事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getRawY();

		cancelLongPress();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Recording starts only when the header row is first visible, so a press in the middle
			// of the list does not start a pull.
			if(firstItemIndex == 0 && !isRecord){
				isRecord = true;
				startY = (int) ev.getY();
			}
			mLastY = y;
			// The listener sees the event first; returning true consumes it and skips ListView's
			// own handling.
			boolean intercepte = mOnScrollOverListener.onMotionDown(ev);
			if (intercepte) {
				mLastY = y;
				return intercepte;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();

			if(showRefresh){
				// A gesture that began mid-list starts recording once the list has scrolled back
				// to the top during the same drag.
				if (!isRecord && firstItemIndex == 0) {
					isRecord = true;
					startY = tempY;
				}
				// While refreshing or loading, drags change neither the state nor the header.
				if (state != REFRESHING && isRecord && state != LOADING) {
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned to its top while the header is being pulled.
						setSelection(0);
						// 往上推了推,但还没完全显示出头部,还没有到释放刷新的阶段
						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
						// 一下子推到最顶部了
						else if (tempY - startY <= 0) {
							state = NONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH) {
						setSelection(0);
						// 再次完全显示头部，进入释放刷新阶段
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						}
						// 未完全显示出来头部，为完成释放刷新
						else if (tempY - startY <= 0) {
							state = NONE;
							changeHeaderViewByState();
						}
					}
					// 刚刚进入下拉刷新的状态
					if (state == NONE) {
						if (tempY - startY > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}

					/************** 状态改变完毕,下面为状态改变后具体的操作****************/
					if (state == PULL_TO_REFRESH) {
						// Worked example with a 60px header: a 120px drag gives 120/3 = 40 < 60,
						// so PULL_TO_REFRESH with padding -60 + 40 = -20; a 200px drag gives 66 >=
						// 60, so RELEASE_TO_REFRESH with padding 66 - 60 = 6.
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY) / RATIO, 0, 0);
					}
					if (state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
					}
				}
			}
			
			int childCount = getChildCount();
			// With no child rows there is no last child to read, so the event goes straight to
			// ListView.
			if (childCount == 0)	return super.onTouchEvent(ev);
			
			// getAdapter includes the header row in its count; mBottomPosition trims trailing
			// items from the bottom test.
			int totalItemCount = getAdapter().getCount() - mBottomPosition;
			int deltaY = y - mLastY;

			// The list is at its bottom when the last visible row reaches the last adapter item
			// and its bottom edge sits at or above the bottom padding.
			int lastBottom = getChildAt(childCount - 1).getBottom();
			int listPadding = getHeight() - getPaddingBottom();
			int firstVisibleItem = getFirstVisiblePosition();
			
			intercepte = mOnScrollOverListener.onMotionMove(ev, deltaY);
			if (intercepte) {
				mLastY = y;
				return intercepte;
			}

			if (firstVisibleItem + childCount >= totalItemCount && lastBottom <= listPadding) {
				// A negative delta means the finger moved up, e.g. raw Y 500 after 520 gives -20.
				if (deltaY < 0) {
					intercepte = mOnScrollOverListener.onListViewBottomAndPullUp(
							deltaY);
					if (intercepte) {
						mLastY = y;
						return intercepte;
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// On release a partial pull snaps back to NONE, and a pull past the full header height
			// starts a refresh.
			if (state != REFRESHING &&  state != LOADING) {
				if (state == PULL_TO_REFRESH) {
					state = NONE;
					changeHeaderViewByState();

				}
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					canRefresh = true;
				}
				
			}
			// Cleared so the next gesture records a fresh startY.
			isRecord = false;
			isBack = false;
			intercepte = mOnScrollOverListener.onMotionUp(ev);
			if (intercepte) {
				mLastY = y;
				return intercepte;
			}

			break;
		}
		// Stored before passing the event on, so the next move's delta is measured from this
		// event.
		mLastY = y;
		return super.onTouchEvent(ev);
	}

	public void setTopPosition(int topPosition) {
		if (getAdapter() == null) {
			throw new NullPointerException();
		}
		if (topPosition < 0) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Needs an adapter to be set first and rejects negative counts.
	 */
	public void setBottomPosition(int bottomPosition) {
		if (getAdapter() == null) {
			throw new NullPointerException();
		}
		if (bottomPosition < 0) {
			throw new IllegalArgumentException();
		}
		mBottomPosition = bottomPosition;
	}

	/**
	 * Starts as the no-op instance from the initializer below, so calls made during construction
	 * and before setOnScrollOverListener reach a real object.
	 */
	private OnScrollOverListener mOnScrollOverListener;

	private int startY;

	/**
	 * For the motion callbacks, returning true consumes the event so the list does not scroll for
	 * it.
	 */
	public interface OnScrollOverListener {
		public boolean onMotionDown(MotionEvent ev);
		public boolean onMotionMove(MotionEvent ev, int delta);
		public boolean onMotionUp(MotionEvent ev);
		public boolean onListViewTopAndPullDown(int delta);
		public boolean onListViewBottomAndPullUp(int delta);
		
		public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);
	}

	{
		// An instance initializer runs before every constructor body, so init and later events
		// always find this default.
		mOnScrollOverListener = new OnScrollOverListener() {
			@Override
			public boolean onMotionDown(MotionEvent ev) {
				return false;
			}
			
			@Override
			public boolean onMotionMove(MotionEvent ev, int delta) {
				return false;
			}
			
			@Override
			public boolean onMotionUp(MotionEvent ev) {
				return false;
			}
			
			@Override
			public boolean onListViewTopAndPullDown(int delta) {
				return false;
			}
			
			@Override
			public boolean onListViewBottomAndPullUp(int delta) {
				return false;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
			
		};
	}

	public void setOnScrollOverListener(OnScrollOverListener l) {
		mOnScrollOverListener = l;
	}

	/**
	 * 当ListView的状态改变时调用，利用它可以实现自动加载更多的功能
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Read by onTouchEvent; 0 means the header row is the first visible row.
		firstItemIndex = firstVisibleItem;
		// Fires a zero-delta bottom callback when the last item is visible and the list does not
		// fit on screen, e.g. first 10, visible 5, total 15.
		if (visibleItemCount != totalItemCount
				&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
			mOnScrollOverListener.onListViewBottomAndPullUp(0);
		}
		mOnScrollOverListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	/**
	 * 测量head的高宽
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Measures without a parent constraint: the width comes from the layout params alone.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is used exactly; otherwise the height is unbounded so the header
		// wraps its content.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 传入新下拉的数据后，调用此函数表示完成数本次的刷新
	 * 
	 */
	public void onRefreshComplete() {
		// Hides the header and progress bar again.
		state = NONE;
		changeHeaderViewByState();
	}

	/**
	 * 当状态改变时候，调用该方法，以更新界面
	 */
	private void changeHeaderViewByState() {
		// Only REFRESHING and NONE change the header here; during pulls onTouchEvent sets the
		// padding itself.
		switch (state) {
		case RELEASE_TO_REFRESH:
			break;

		case PULL_TO_REFRESH:
			if (isBack) {
				isBack = false;
			}
			break;
			
		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			mProgress.setVisibility(View.VISIBLE);
			break;
		case NONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			mProgress.setVisibility(View.INVISIBLE);
			break;
		}
	}

	public View getHeadView() {
		return headView;
	}
}
