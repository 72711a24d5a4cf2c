/*
 * Pairs the placeholder EmptyXListViewHeader with a regular XListViewFooter. The header is still
 * added to the list, and its content height is recorded after the first layout, even though it
 * ignores height and state changes.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;

public class FooterXListView extends XListView {

    public FooterXListView(Context context) {
        super(context);
    }

    public FooterXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FooterXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initHeaderAndFooter(Context context) {

        // init header view
        mHeaderView = new EmptyXListViewHeader(context);
        // The id is looked up inside the layout that SimpleXListViewHeader inflates, which the
        // empty header inherits; it must be a RelativeLayout for the cast to succeed.
        mHeaderViewContent = (RelativeLayout) mHeaderView
                .findViewById(R.id.xlistview_header_content);
        addHeaderView(mHeaderView);

        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Captured once after layout; the listener then unregisters itself.
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        // init footer view
        mFooterView = new XListViewFooter(context);
    }
}
