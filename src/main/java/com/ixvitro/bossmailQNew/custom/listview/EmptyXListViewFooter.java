/*
 * Implements a footer whose overrides all do nothing, with getBottomMargin fixed at 0. Because
 * initView is empty, the setup the parent class would run there is skipped.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;

public class EmptyXListViewFooter extends XListViewFooter {
    public EmptyXListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyXListViewFooter(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    public void setState(int state) {

    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public void setBottomMargin(int margin) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
