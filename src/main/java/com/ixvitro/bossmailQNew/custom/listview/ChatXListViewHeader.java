/*
 * Provides a chat header that shows a progress bar while refreshing and a load-more text
 * otherwise. The inflated container starts at zero height and is stretched by setVisiableHeight.
 * Bottom gravity keeps its content pinned to the lower edge as it grows. setState swaps the two
 * views' visibility and ignores repeated states.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

public class ChatXListViewHeader extends AbsListViewHeader {


    private LinearLayout mContainer;
    private ProgressBar mProgressBar;
    private TextView loadMoreTv;

    public ChatXListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public ChatXListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 顶部刷新布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        mContainer = (LinearLayout) inflater
                .inflate(R.layout.chat_xlistview_header, null);
        addView(mContainer, layoutParams);
        setGravity(Gravity.BOTTOM);
        // 初始化刷新进度提示条
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        loadMoreTv = (TextView) findViewById(R.id.chat_xlistview_header_tv);
    }

    @Override
    public void setState(int state) {
        // mState starts at STATE_NORMAL, so a first setState(STATE_NORMAL) leaves the layout's
        // default visibilities untouched.
        if (state == mState)
            return;
        if (state == STATE_REFRESHING) { // 显示进度
            mProgressBar.setVisibility(View.VISIBLE);
            loadMoreTv.setVisibility(View.INVISIBLE);
        } else { // 显示加载更多文字
            mProgressBar.setVisibility(View.INVISIBLE);
            loadMoreTv.setVisibility(View.VISIBLE);
        }

        mState = state;
    }

    @Override
    public void setVisiableHeight(int height) {
        // Negative values clamp to 0; for example, -30 gives a fully collapsed header.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
                .getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    @Override
    public int getVisiableHeight() {
        // Returns the last laid-out height, which can lag a value just passed to setVisiableHeight
        // until the next layout pass.
        return mContainer.getHeight();
    }

}
