/*
 * A vertical layout wraps a FeedCircleScrollListView with a tap-to-load footer and turns the
 * list's touch callbacks into onRefresh and onMore calls on an OnPullDownListener. initAllView
 * builds both views and registers this class as the list's scroll-over listener, so gestures flow
 * back through onMotionUp and onListViewBottomAndPullUp. mIsFetchMoreing blocks a second load-more
 * until notifyDidMore posts DID_MORE_OVER. RefreshComplete likewise posts DID_REFRESH_OVER so the
 * list resets its header. The footer setters choose whether a pull at the bottom fetches
 * automatically.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

public class FeedCirclePullDownView extends LinearLayout implements FeedCircleScrollListView.OnScrollOverListener{
	private static final int START_PULL_DEVIATION = 0;
	private static final int DID_MORE_OVER = 4;
	private static final int DID_REFRESH_OVER = 5;
	private OnPullDownListener mOnPullDownListener;
	private LinearLayout mFooterView;
	private TextView mFooterTextView;
	private RelativeLayout mFooterLoadingView;
	private RelativeLayout mFooterTotalView;
	private FeedCircleScrollListView mListView;
	/**
	 * True from the moment a load-more starts (tap, bottom pull or setShowLoadingFooter) until the
	 * handler handles DID_MORE_OVER; while true, no further onMore is sent.
	 */
	private boolean mIsFetchMoreing;
	private boolean mEnableAutoFetchMore;
	private float mMotionDownLastY;
	private boolean mIsPullUpDone;
	
	public FeedCirclePullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAllView(context,attrs);
	}
	
	public FeedCirclePullDownView(Context context) {
		super(context);
		initAllView(context,null);
	}
	
	/**
	 * Posts rather than resetting the footer directly, so a caller on a worker thread can finish
	 * loading and the footer reset still runs on the handler's thread.
	 */
	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(DID_MORE_OVER);
	}
	
	public void RefreshComplete(){
		mUIHandler.sendEmptyMessage(DID_REFRESH_OVER);
	}
	
	public void ChangeStateToRefreshing(int what)
	{
		mListView.setState(what);
	}
	
	public void setIsNeedProgress(boolean isNeed){
		mListView.setIsNeedProgress(isNeed);
	}
	
	public int getRefreshState(){
		return mListView.getState();
	}
	
	public void setRefreshViewBg(Bitmap bitMap){
		mListView.setHeadBg(bitMap);
	}
	
	public void setFeedBgByPersonId(long personId){
		mListView.setHeadBgByPersonId(personId);
	}
	
	public void setCurPersonId(long personId){
		mListView.setPersonId(personId);
	}
	
	public void setUnreadText(int unread){
		mListView.setUnreadCountText(unread);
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
	 * 进行自动加载回调
	 */
	public void enableAutoFetchMore(boolean bEnable, int nMoveCnt) {
		// Enabling hands nMoveCnt to the list's bottom detection; disabling restores the load_more
		// text so the footer works as a manual tap button instead.
		if (bEnable) {
			mListView.setBottomPosition(nMoveCnt);
			mFooterLoadingView.setVisibility(View.GONE);
		}
		else {
			mFooterTextView.setText(R.string.load_more);
			mFooterLoadingView.setVisibility(View.GONE);
		}
		this.mEnableAutoFetchMore = bEnable;
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the view, and
	 * both message cases touch views on that thread.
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
					mListView.onRefreshComplete();
					break;
			}
		}
	};


	private void initAllView(Context context, AttributeSet attrs) {
		this.setOrientation(LinearLayout.VERTICAL);
		// Inflated with no parent because the footer is attached later through addFooterView.
		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulldown_footer,null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (RelativeLayout) mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterTotalView = (RelativeLayout) mFooterView.findViewById(R.id.pulldown_footer_layout);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a fetch is running, so repeated taps send one onMore.
				if (!mIsFetchMoreing) {
					mIsFetchMoreing = true;
					mFooterTextView.setText(R.string.loading_more);
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});
		// The same attrs go to the inner list, so layout attributes given to this view also reach
		// the list.
		mListView = new FeedCircleScrollListView(context, attrs);
		mListView.setOnScrollOverListener(this);
		mListView.setCacheColorHint(0);
		this.addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A do-nothing listener stands in until setOnPullDownListener is called, so callbacks
		// never run against null.
		mOnPullDownListener = new OnPullDownListener() {
			public void onMore() {
				
			}
			public void onRefresh() {
			}
		};
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mListView.getAdapter());
	}

	/**
	 * Counts visible data rows against all data rows, leaving footers out; e.g. first 0, last 9
	 * with one footer gives 9 on screen, count 21 gives 20 rows, 9 < 20 is true. A list that fits
	 * on screen returns false, so it never auto-fetches.
	 */
	private boolean isFillScreenItem() {
		int nListFirst = mListView.getFirstVisiblePosition();
		int nListLast = mListView.getLastVisiblePosition() - mListView.getFooterViewsCount();
		int nCntInScreen = (nListLast - nListFirst) + 1;
		int nDynamicCnt = mListView.getCount() - mListView.getFooterViewsCount();
		return nCntInScreen < nDynamicCnt;
	}
	
	/**
	 * Returns true only when this call started a fetch: auto fetch enabled, none running and the
	 * list longer than the screen.
	 */
	public boolean onListViewBottomAndPullUp(int MoveY) {
		if (mEnableAutoFetchMore && !mIsFetchMoreing && isFillScreenItem()) {
			mIsFetchMoreing = true;
			mFooterTextView.setText(R.string.loading_more);
			mFooterLoadingView.setVisibility(View.VISIBLE);
			mFooterView.setVisibility(View.VISIBLE);
			mFooterTextView.setVisibility(View.VISIBLE);
			mFooterTotalView.setVisibility(View.VISIBLE);
			mOnPullDownListener.onMore();

			return true;
		}
		return false;
	}
	
	public void setScrollHandler(Handler handler){
		mListView.setScrollHandler(handler);
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		// Resets the per-gesture state and records where the touch began.
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int MoveY) {
		if (mIsPullUpDone) {
			return true;
		}
		if ((int) Math.abs(ev.getRawY() - mMotionDownLastY) < START_PULL_DEVIATION) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		return true;
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		
		// Clears the flag before calling onRefresh, so one release triggers one refresh.
		if (mListView.canRefresh == true) 
		{
			mListView.canRefresh = false;
			mOnPullDownListener.onRefresh();
		}
		return false;
	}
	
	public void setHideHeader()
	{
		mListView.showRefresh = false;
	}
	
	public void setShowHeader()
	{
		mListView.showRefresh = true;
	}
	
	/**
	 * Hides the footer and also turns auto fetch off, so a bottom pull does nothing.
	 */
	public void setHideFooter()
	{
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterTotalView.setVisibility(View.GONE);
		this.enableAutoFetchMore(false, 1);
	}
	
	public void setShowFooter()
	{	
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterTotalView.setVisibility(View.VISIBLE);
		this.enableAutoFetchMore(true, 1);
	}
	
	/**
	 * Unlike setHideFooter, this keeps auto fetch on; a later bottom pull makes the footer visible
	 * again through onListViewBottomAndPullUp.
	 */
	public void setJustHideFooter()
	{
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterTotalView.setVisibility(View.GONE);
		this.enableAutoFetchMore(true, 1);
	}
	
	/**
	 * Marks a fetch as running, so taps and pulls do nothing until notifyDidMore clears it.
	 */
	public void setShowLoadingFooter()
	{	
		mIsFetchMoreing = true;
		mFooterTextView.setText(R.string.loading_more);
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterTotalView.setVisibility(View.VISIBLE);
	}
}
