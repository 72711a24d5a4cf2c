/*
 * Defines the contract for pull-to-refresh headers: a state with three values, and a visible
 * height that each subclass maps onto its own views.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉刷新的头部
 */
public abstract class AbsListViewHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;
    /**
     * Current state, starting at STATE_NORMAL; subclasses compare against it to skip repeated
     * setState calls.
     */
    protected int mState = STATE_NORMAL;

    public AbsListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsListViewHeader(Context context) {
        super(context);
    }

    public abstract int getVisiableHeight();

    public abstract void setVisiableHeight(int height);

    public abstract void setState(int state);

}
