/*
 * Provides a pull-to-refresh header with an animated logo, a hint text and the last refresh time
 * read from SystemSetting. Its bottom-aligned container starts at zero height and is resized by
 * setVisiableHeight. setState animates the logo only for STATE_REFRESHING. Any other state stops
 * the animation and re-reads the time before the hint changes.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.DateUtil;

/**
 * 自定义简单的xlistview的header
 */
public class SimpleXListViewHeader extends AbsListViewHeader {

    /**
     * These repeat the parent's values and hide its constants of the same names.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private OrganHeadLogoView logoView;
    private LinearLayout mContainer;
    private TextView mHintTextView;
    private TextView updateTimeTv;

    public SimpleXListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleXListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // 顶部刷新布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        mContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        addView(mContainer, layoutParams);
        setGravity(Gravity.BOTTOM);
        // The layout must contain an OrganHeadLogoView with this id, or the cast throws.
        logoView = (OrganHeadLogoView) findViewById(R.id.xlistview_header_logo);
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        updateTimeTv = (TextView) findViewById(R.id.xlistview_header_time);
        // Fills the time text at construction, before any state change.
        setUpdateTime();
    }

    private void setUpdateTime() {//设置最新的刷新时间
        updateTimeTv.setText(DateUtil.getRefreshLongTime(SystemSetting.getInstance().updateOrganizationTime));
    }

    @Override
    public void setState(int state) {
        // Repeated states return early, so the animation is not restarted and the time is not
        // re-read. Because mState starts at STATE_NORMAL, a first setState(STATE_NORMAL) changes
        // nothing.
        if (state == mState)
            return;
        if (state == STATE_REFRESHING) { // 显示刷新动画
            logoView.setIsRefreshing(true);
        } else { // 停止动画并更新刷新时间
            logoView.setIsRefreshing(false);
            setUpdateTime();
        }

        switch (state) {
            case STATE_NORMAL:
                mHintTextView.setText(R.string.pull_to_refresh);
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                    mHintTextView.setText(R.string.relax_to_refresh);
                }
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(R.string.isrefreshing);
                break;
            // An unknown state keeps the current hint text but is still stored in mState.
            default:
        }

        mState = state;
    }

    @Override
    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
                .getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    @Override
    public int getVisiableHeight() {
        // Reports the laid-out height, which may lag a pending setVisiableHeight value until the
        // next layout.
        return mContainer.getHeight();
    }


}
