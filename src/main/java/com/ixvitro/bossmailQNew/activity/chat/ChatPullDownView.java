/*
 * A chat list view that acts as its own scroll-over listener and turns a pull gesture into a
 * refresh request. On touch up it checks the static ChatScrollOverListView.canRefresh flag, clears
 * it, and calls the registered listener's onRefresh. RefreshComplete posts through mUIHandler, so
 * onRefreshComplete runs on that handler's thread. Scroll events are forwarded to the same
 * listener.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

public class ChatPullDownView extends ChatScrollOverListView implements ChatScrollOverListView.OnScrollOverListener {
	/**
	 * Message code that mUIHandler turns into onRefreshComplete.
	 */
	private static final int DID_REFRESH_OVER = 5;

	private static final int START_PULL_DEVIATION = 50;

	private boolean mEnableAutoFetchMore;
	private boolean mIsFetchMoreing;
	private boolean mIsPullUpDone;
	private ChatScrollOverListView mListView;
	private float mMotionDownLastY;
	private OnChatPullDownListener mOnPullDownListener;
	/**
	 * Bound to the Looper of the thread that constructs the view, normally the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ChatPullDownView.DID_REFRESH_OVER) {
                ChatPullDownView.this.mListView.onRefreshComplete();
            }
        }
    };

	public interface OnChatPullDownListener {
		void onRefresh();

		void onScroll(AbsListView absListView, int i, int i2, int i3);
	}

    public ChatPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAllView(context, attrs);
    }

    public ChatPullDownView(Context context) {
        super(context);
        initAllView(context, null);
    }

    /**
     * Posts rather than calling onRefreshComplete directly, so it can be called from a worker
     * thread.
     */
    public void RefreshComplete() {
        this.mUIHandler.sendEmptyMessage(DID_REFRESH_OVER);
    }

    public void ChangeStateToRefreshing(int i) {
        this.mListView.setState(i);
    }

    public int getRefreshState() {
        return this.mListView.getState();
    }

    public void setRefreshViewColor(int color) {
        this.mListView.setHeadColor(color);
    }

    public void setOnPullDownListener(OnChatPullDownListener onPullDownListener) {
        this.mOnPullDownListener = onPullDownListener;
    }

    public ChatScrollOverListView getListView() {
        return this.mListView;
    }

	/**
	 * mListView points at this same instance, so every mListView call here acts on the view
	 * itself.
	 */
	protected void initAllView(Context context, AttributeSet attrs) {
        this.mListView = this;
        setOnScrollOverListener(this);
        
        this.mListView.setCacheColorHint(0);

        this.mListView.setAdapter(this.mListView.getAdapter());
    }

    @Override
    public boolean onMotionDown(MotionEvent ev) {
        this.mIsPullUpDone = false;
        this.mMotionDownLastY = ev.getRawY();
        return false;
    }

    /**
     * Returns true when the pull is already done or the finger has moved less than 50 pixels from
     * the down point; a move from 300 to 330 gives 30 and returns true, while 360 returns false.
     */
    @Override
    public boolean onMotionMove(MotionEvent ev, int delta) {
        if (this.mIsPullUpDone) {
            return true;
        }
        if (((int) Math.abs(ev.getRawY() - this.mMotionDownLastY)) < 50) {
            return true;
        }
        return false;
    }

    /**
     * canRefresh is static and shared by all instances; clearing it before calling onRefresh makes
     * one release trigger at most one refresh.
     */
    @Override
    public boolean onMotionUp(MotionEvent ev) {
        if (ChatScrollOverListView.canRefresh) {
            ChatScrollOverListView.canRefresh = false;
            if (this.mOnPullDownListener != null) {
                this.mOnPullDownListener.onRefresh();
            }
        }

        return false;
    }

    @Override
    public boolean onListViewTopAndPullDown(int delta) {
        return true;
    }

    @Override
    public boolean onListViewBottomAndPullUp(int delta) {
        return false;
    }

    /**
     * Writes the inherited showRefresh field, which controls whether the refresh header is shown.
     */
    public void setHideHeader() {
        this.mListView.showRefresh = false;
    }

    public void setShowHeader() {
        this.mListView.showRefresh = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.mOnPullDownListener != null) {
            this.mOnPullDownListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
