package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 组织结构页面的listview
 * Pull-to-refresh with the organisation header (logo and last update time of the organisation);
 * these lists load no more pages, so the footer is empty.
 */
public class OrganXListView extends XListView {

    public OrganXListView(Context context) {
        super(context);
    }

    public OrganXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrganXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initHeaderAndFooter(Context context) {
        super.initHeaderAndFooter(context);
        mFooterView = new EmptyXListViewFooter(context);
    }
}
