/*
 * Extends XListView with a custom pull-to-refresh header that can show an unread count, a person's
 * head and a background, and it reports the direction of vertical swipes. initHeaderAndFooter
 * installs that header, measures its content height after the first layout, and installs a
 * standard footer. The header setters delegate to headView, so they need initHeaderAndFooter to
 * have run first. Touch handling tracks vertical finger movement and posts messages to an optional
 * Handler, and it passes every event on to XListView.
 */
package com.ixvitro.bossmailQNew.activity.feed.unused;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.custom.listview.XListViewFooter;

/**
 * 修改点:
 * 1.改变刷新头部样式
 * 2.显示未读消息条数
 */
public class FeedXListView extends XListView {
    private int startRawY;// 为上下滑动设置
    private boolean isRawRecord = false;// 标识ACTION_DOWN,防止同时响应多个ACTION_MOVE

    private FeedXListViewHeader headView;
    private Handler scrollHandler = null;// 为了控制上下按钮显示或隐藏,用此Handler发消息

    public FeedXListView(Context context) {
        super(context);
    }

    public FeedXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FeedXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    //修改刷新头部界面
    @Override
    protected void initHeaderAndFooter(Context context) {
        headView = new FeedXListViewHeader(context);
        // Both fields refer to the same header: headView keeps the subclass type for its extra
        // setters, while mHeaderView serves the base class.
        mHeaderView = headView;
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        addHeaderView(mHeaderView);

        // init header height
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after the first layout pass, once the content height is known. Removing the
                // listener keeps later layouts from overwriting mHeaderViewHeight.
                mHeaderViewHeight = mHeaderViewContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // init footer
        mFooterView = new XListViewFooter(context);
    }

    /**
     * 改变刷新view状态
     *
     * @param state
     */
    public void ChangeStateToRefreshing(int state) {
        mHeaderView.setState(state);
    }

    /**
     * 设置FeedListHeader中的未读显示(用于刷新出新的feed时)
     *
     * @param count
     */
    public void setUnreadText(int count) {
        headView.setUnreadCountText(count);
    }

    /**
     * 为刷新view中的头像显示用
     *
     * @param personId
     */
    public void setCurPersonId(long personId) {
        headView.setPersonId(personId);
    }

    /**
     * 设置刷新view背景
     *
     * @param bitmap
     */
    public void setRefreshViewBg(Bitmap bitmap) {
        headView.setHeadBg(bitmap);
    }

    public void setScrollHandler(Handler scrollHandler) {
        this.scrollHandler = scrollHandler;
    }

    @Override
    public void stopRefresh() {
        // Clears the refreshing flag and puts the header into state 0 before animating its height
        // back.
        mPullRefreshing = false;
        headView.setState(0);

        resetHeaderHeight();
    }

    /**
     * 加载更多结束
     */
    @Override
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setState(0);
    }


    /**
     * 如果满足'下拉'条件，则反弹到头部刷新出提示
     */
    @Override
    protected void resetHeaderHeight() {
        // Only a header pulled past headPullDownHeight is animated. For example, a visible height
        // of 500 with a pull-down height of 300 scrolls by -200 over 400 ms back to 300, while a
        // height at or below 300 is left as it is.
        int height = mHeaderView.getVisiableHeight();
        if (height <= headView.headPullDownHeight) return;
        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= headView.headPullDownHeight) return;
        int finalHeight = headView.headPullDownHeight;
        mScrollBack = 0;
        mScroller.startScroll(0, height, 0, finalHeight - height, 400);
        // trigger computeScroll
        invalidate();
    }

    /**
     * 使刷新头部回到headPullDownHeight的高度
     */
    public void scrollToTop() {
        // Sets the height at once, with no scroller animation, unlike resetHeaderHeight.
        int finalHeight = headView.headPullDownHeight;
        headView.setVisiableHeight(finalHeight);
        headView.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int rawY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isRawRecord == false) {
                    isRawRecord = true;
                    startRawY = rawY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 10 px up sends 18 and more than 10 px down sends 17, and
                // each message resets the baseline so the next one needs a further 10 px. For
                // example, starting at 500, moving to 488 sends 18 and makes 488 the new baseline.
                int deltaY = rawY - startRawY;
                if (scrollHandler != null && isRawRecord == true) {
                    if (deltaY < -10) {
                        startRawY = rawY;
                        scrollHandler.sendEmptyMessage(18);// 隐藏
                    } else if (deltaY > 10) {
                        startRawY = rawY;
                        scrollHandler.sendEmptyMessage(17);// 显示
                    }
                } else if (isRawRecord == false) {
                    // When no baseline exists yet, such as a move that arrives with no recorded
                    // down, this move only records one.
                    isRawRecord = true;
                    startRawY = rawY;
                }
                break;
            // Clearing the flag on cancel or up lets the next gesture's down record a fresh
            // baseline.
            case MotionEvent.ACTION_CANCEL:
                isRawRecord = false;
                break;
            case MotionEvent.ACTION_UP:
                isRawRecord = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
