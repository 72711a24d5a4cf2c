/*
 * Declares the footer side of load-more lists: a state with three values, a bottom margin, and
 * show/hide, with view setup handed to initView.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 上拉加载更多Footer抽象类
 */
public abstract class AbsXListViewFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;


    public AbsXListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This call runs during super-construction, so a subclass's own field initializers have
        // not yet run when initView executes.
        initView(context);
    }

    public AbsXListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    protected abstract void initView(Context context);

    public abstract void setState(int state);

    public abstract int getBottomMargin();

    public abstract void setBottomMargin(int margin);

    public abstract void show();

    public abstract void hide();
}
