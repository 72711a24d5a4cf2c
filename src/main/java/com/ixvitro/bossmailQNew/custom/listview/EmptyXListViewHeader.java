/*
 * Acts as a placeholder header. It still inflates the parent's layout through the
 * SimpleXListViewHeader constructor, but reports zero height and ignores height and state changes.
 * Its container therefore stays at the zero height the parent gave it.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 仅作占位作用，不含任何可见内容的header
 */
public class EmptyXListViewHeader extends SimpleXListViewHeader {
    public EmptyXListViewHeader(Context context) {
        super(context);
    }

    public EmptyXListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setState(int state) {

    }

    @Override
    public int getVisiableHeight() {
        return 0;
    }

    @Override
    public void setVisiableHeight(int height) {

    }
}
