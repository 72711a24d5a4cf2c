/*
 * Wraps a RefreshListView with two parts: a header hidden by a negative top padding equal to its
 * measured height, and a footer that starts a "load more". The inner list follows the finger in
 * onTouchEvent, moves the header through setState and changeHeaderViewByState, and calls the outer
 * mOnPullDownListener. Its onScroll calls onListViewBottom, which may start fetchMore. The end of
 * a fetch and the end of a refresh both go through mUIHandler as messages.
 */
package com.ixvitro.bossmailQNew.activity.refreshableListView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.DateUtil;

/**
 * 下拉刷新控件：包含一个带刷新头部的ListView和一个加载更多的Footer
 * Refresh states: 0 release to refresh, 1 pull to refresh, 2 refreshing, 3 done (header hidden).
 * Releasing a pull past the header height sets state 2 and calls OnPullDownListener.onRefresh;
 * RefreshComplete returns to state 3.
 */
public class PullDownView extends LinearLayout {

	public final static int RELEASE_TO_REFRESH = 0;
	public final static int PULL_TO_REFRESH = 1;
	public final static int REFRESHING = 2;
	public final static int DONE = 3;

	/**
	 * Message codes for mUIHandler, kept apart from the four refresh states.
	 */
	private static final int DID_MORE_OVER = 4;
	private static final int DID_REFRESH_OVER = 5;

	private OnPullDownListener mOnPullDownListener;
	private RefreshListView mListView;
	private LinearLayout mFooterView;
	private TextView mFooterTextView;
	private RelativeLayout mFooterLoadingView;
	private RelativeLayout mFooterTotalView;
	/**
	 * Set while a fetch runs; blocks a second fetch from either the footer tap or the list bottom.
	 */
	private boolean mIsFetchMoreing;
	private boolean mEnableAutoFetchMore;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAllView(context);
	}

	public PullDownView(Context context) {
		super(context);
		initAllView(context);
	}

	/**
	 * 刷新加载回调接口
	 */
	public interface OnPullDownListener {
		/**
		 * 刷新
		 */
		public void onRefresh();

		/**
		 * 加载更多
		 */
		public void onMore();
	}

	/**
	 * Built with no looper argument, so it runs on the thread that constructed the view.
	 * DID_MORE_OVER puts the footer back to idle and clears the fetch flag; DID_REFRESH_OVER hides
	 * the header by moving to DONE.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DID_MORE_OVER:
				mIsFetchMoreing = false;
				mFooterTextView.setText(R.string.load_more);
				mFooterLoadingView.setVisibility(View.GONE);
				break;
			case DID_REFRESH_OVER:
				mListView.setState(DONE);
				break;
			}
		}
	};

	private void initAllView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (RelativeLayout) mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterTotalView = (RelativeLayout) mFooterView.findViewById(R.id.pulldown_footer_layout);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsFetchMoreing) {
					fetchMore();
				}
			}
		});
		mListView = new RefreshListView(context);
		// A cache colour hint of 0 is transparent, so the list background shows through while
		// scrolling.
		mListView.setCacheColorHint(0);
		addView(mListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A no-op listener until one is set, so the callbacks need no null check.
		mOnPullDownListener = new OnPullDownListener() {
			public void onMore() {
			}

			public void onRefresh() {
			}
		};
		// The footer is added during construction, so it is already in place before a caller can
		// reach the list through getListView and set an adapter.
		mListView.addFooterView(mFooterView);
	}

	/**
	 * Flags the fetch, shows the spinner, then calls onMore on this thread. The reset message is
	 * queued right after, so the footer goes back to idle on the next handler pass after onMore
	 * returns.
	 */
	private void fetchMore() {
		mIsFetchMoreing = true;
		mFooterTextView.setText(R.string.loading_more);
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mOnPullDownListener.onMore();
		mUIHandler.sendEmptyMessage(DID_MORE_OVER);
	}

	/**
	 * 设置刷新加载回调接口
	 */
	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/**
	 * 获取ListView对象
	 */
	public ListView getListView() {
		return mListView;
	}

	/**
	 * Ends the refresh (state 3). Posted to the view's thread, so it may be called from any thread.
	 */
	public void RefreshComplete() {
		mUIHandler.sendEmptyMessage(DID_REFRESH_OVER);
	}

	/**
	 * 改变刷新view状态
	 */
	public void ChangeStateToRefreshing(int state) {
		// Sets any state directly. REFRESHING shows the whole header with its spinner but does not
		// call onRefresh.
		mListView.setState(state);
	}

	public int getRefreshState() {
		return mListView.state;
	}

	/**
	 * 设置刷新头部背景色
	 */
	public void setRefreshViewColor(int color) {
		mListView.headView.setBackgroundColor(color);
	}

	/**
	 * 进行自动加载回调: with bEnable, reaching the bottom of the list calls onMore. nMoveCnt rows at
	 * the end are not counted when the bottom is checked.
	 */
	public void enableAutoFetchMore(boolean bEnable, int nMoveCnt) {
		if (bEnable) {
			mListView.mBottomPosition = nMoveCnt;
		} else {
			// Disabling puts the footer text back to "load more"; the spinner is hidden in both
			// cases.
			mFooterTextView.setText(R.string.load_more);
		}
		mFooterLoadingView.setVisibility(View.GONE);
		mEnableAutoFetchMore = bEnable;
	}

	public void setShowHeader() {
		mListView.showRefresh = true;
	}

	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterTotalView.setVisibility(View.GONE);
		// Also turns auto fetch off, so onListViewBottom will not show the footer again.
		enableAutoFetchMore(false, 1);
	}

	/**
	 * Rows on screen fewer than the rows of the list: only then may auto fetch start.
	 */
	private boolean isFillScreenItem() {
		int nListFirst = mListView.getFirstVisiblePosition();
		int nListLast = mListView.getLastVisiblePosition() - mListView.getFooterViewsCount();
		int nCntInScreen = (nListLast - nListFirst) + 1;
		int nDynamicCnt = mListView.getCount() - mListView.getFooterViewsCount();
		// Footers are excluded from both counts, but getCount still includes the header. Example:
		// first 0, last 9 and one footer give 9 rows on screen. A header, 20 rows and a footer
		// give getCount 22, so 21. Since 9 < 21, auto fetch may start.
		return nCntInScreen < nDynamicCnt;
	}

	private void onListViewBottom() {
		if (mEnableAutoFetchMore && !mIsFetchMoreing && isFillScreenItem()) {
			// The footer parts are made visible before the fetch so its loading text can show.
			mFooterView.setVisibility(View.VISIBLE);
			mFooterTextView.setVisibility(View.VISIBLE);
			mFooterTotalView.setVisibility(View.VISIBLE);
			fetchMore();
		}
	}

	/**
	 * The list with the pull-down header.
	 */
	private class RefreshListView extends ListView implements AbsListView.OnScrollListener {
		/** Finger travel is divided by this to get the header offset. */
		private static final int RATIO = 3;

		private View headView;
		private ImageView arrowIv;
		private ProgressBar progressBar;
		private TextView stateTv;
		private TextView timeTv;
		private RotateAnimation animation;
		private RotateAnimation reverseAnimation;
		/**
		 * The header's measured height. Its negative, used as top padding, hides the header
		 * exactly.
		 */
		private int headContentHeight;

		private int state = DONE;
		/**
		 * Pulling does nothing until setShowHeader sets this.
		 */
		private boolean showRefresh = false;
		/**
		 * True once startY is taken for the current gesture; cleared on up or cancel.
		 */
		private boolean isRecord;
		/**
		 * Set on entering RELEASE_TO_REFRESH, so a drop back to PULL_TO_REFRESH plays the reverse
		 * arrow turn once.
		 */
		private boolean isBack;
		private int startY;
		/**
		 * Updated by onScroll. A pull may begin only while position 0, the header, is the first
		 * visible item.
		 */
		private int firstItemIndex;
		private int mBottomPosition;

		public RefreshListView(Context context) {
			super(context);
			headView = LayoutInflater.from(context).inflate(R.layout.refreshable_list_header, null);
			arrowIv = (ImageView) headView.findViewById(R.id.refreshable_list_arrow);
			progressBar = (ProgressBar) headView.findViewById(R.id.refreshable_list_progress);
			stateTv = (TextView) headView.findViewById(R.id.refreshable_list_state);
			timeTv = (TextView) headView.findViewById(R.id.refreshable_list_time);

			// Measured by hand because the header has no parent yet.
			measureView(headView);
			headContentHeight = headView.getMeasuredHeight();
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			headView.invalidate();
			// The last argument false makes the header unselectable.
			addHeaderView(headView, null, false);
			setOnScrollListener(this);

			// Flips the arrow over 250 ms and keeps it flipped through fillAfter; reverseAnimation
			// turns it back in 200 ms.
			animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(250);
			animation.setFillAfter(true);
			reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			reverseAnimation.setInterpolator(new LinearInterpolator());
			reverseAnimation.setDuration(200);
			reverseAnimation.setFillAfter(true);
		}

		private void setState(int s) {
			state = s;
			changeHeaderViewByState();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down away from the top records nothing; with showRefresh set, the first move
				// at the top records startY instead.
				if (firstItemIndex == 0 && !isRecord) {
					isRecord = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// With no header enabled the pull is ignored, but the event still reaches ListView
				// below.
				if (!showRefresh) {
					break;
				}
				if (!isRecord && firstItemIndex == 0) {
					isRecord = true;
					startY = tempY;
				}
				// Dragging changes nothing while a refresh runs.
				if (state != REFRESHING && isRecord) {
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned at its top while the header is pulled.
						setSelection(0);
						// Uses integer division. With headContentHeight 60, a 150 px pull gives 50
						// < 60, so the state drops back to pull to refresh. Moving up to or above
						// the start point hides the header.
						if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// The padding follows the finger at one third speed. With a height of 60,
						// a 90 px pull gives 30 - 60 = -30, so half the header shows. At 180 px
						// the padding is 0 and the header is fully shown; pulling further pushes
						// it lower.
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean refresh = false;
				// Releasing short of the threshold hides the header; releasing past it starts the
				// refresh.
				if (state != REFRESHING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						refresh = true;
					}
				}
				isRecord = false;
				isBack = false;
				// onRefresh runs after the gesture flags are cleared. The header stays in
				// REFRESHING until RefreshComplete or ChangeStateToRefreshing changes it.
				if (refresh) {
					mOnPullDownListener.onRefresh();
				}
				break;
			}
			// The event always goes on to ListView, so normal scrolling and clicks keep working.
			return super.onTouchEvent(ev);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			firstItemIndex = firstVisibleItem;
			// The last mBottomPosition rows are not counted, so the bottom is reached before they show.
			if (visibleItemCount != totalItemCount
					&& (firstVisibleItem + visibleItemCount >= totalItemCount - mBottomPosition)) {
				// Example: a header, 18 rows and a footer give a total of 20. With mBottomPosition
				// 1, first 12 and 7 visible give 19 ≥ 19, so the bottom is reached. The check is
				// skipped when every item is visible.
				onListViewBottom();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * The width is left unconstrained. The height is exact when the layout params give a fixed
		 * height; otherwise it is unconstrained, so the header takes its content height.
		 */
		private void measureView(View child) {
			ViewGroup.LayoutParams p = child.getLayoutParams();
			if (p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int childHeightSpec;
			if (p.height > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec, childHeightSpec);
		}

		private void changeHeaderViewByState() {
			switch (state) {
			case RELEASE_TO_REFRESH:
				arrowIv.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				stateTv.setText(R.string.relax_to_refresh);
				arrowIv.clearAnimation();
				arrowIv.startAnimation(animation);
				break;
			case PULL_TO_REFRESH:
				arrowIv.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				stateTv.setText(R.string.pull_to_refresh);
				arrowIv.clearAnimation();
				// Coming back from "release to refresh" turns the arrow back.
				if (isBack) {
					isBack = false;
					arrowIv.startAnimation(reverseAnimation);
				}
				break;
			case REFRESHING:
				// Zero padding shows the whole header for as long as the refresh runs.
				headView.setPadding(0, 0, 0, 0);
				arrowIv.clearAnimation();
				arrowIv.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				stateTv.setText(R.string.isrefreshing);
				break;
			case DONE:
				// Hides the header again and shows the last update time read from SystemSetting.
				headView.setPadding(0, -1 * headContentHeight, 0, 0);
				arrowIv.clearAnimation();
				arrowIv.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				stateTv.setText(R.string.pull_to_refresh);
				timeTv.setText(DateUtil.getRefreshLongTime(SystemSetting.getInstance().updateOrganizationTime));
				break;
			}
		}
	}
}
