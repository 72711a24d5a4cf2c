/*
 * Inflates the footer layout into this view and drives it for XListView: setState swaps the hint
 * and the progress bar, getBottomMargin and setBottomMargin read and write the pulled distance on
 * the content view's layout params, and hide and show collapse or restore the content height.
 * Every other method reads mContentView, mProgressBar or mHintView, so initView must have run
 * first.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

/**
 * 上拉加载更多的Footer
 * Shows a "load more" hint, or a progress bar while loading. The bottom margin of the content is
 * the pulled-up distance.
 */
public class XListViewFooter extends AbsXListViewFooter {

    // No initializers: initView runs from the super constructor and sets these.
    private View mContentView;
    private View mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        super(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        // With a null root the inflated view keeps no layout params from its XML, so full width
        // and wrapped height are set here after it is added.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * Both views are hidden first so exactly one ends visible; every state other than
     * STATE_LOADING, STATE_READY included, shows the same load_more hint.
     */
    @Override
    public void setState(int state) {
        mHintView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.load_more);
        }
    }

    @Override
    public int getBottomMargin() {
        // The cast requires the content view's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    @Override
    public void setBottomMargin(int margin) {
        // Negative values are dropped and the old margin stays: with margin 10 and an upward delta
        // of -30 from XListView, -20 is ignored and the margin stays 10.
        if (margin < 0) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = margin;
        mContentView.setLayoutParams(lp);
    }

    /**
     * hide footer when disable pull load more
     */
    @Override
    public void hide() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        // Height 0 collapses the content while the footer row itself stays in the list; show puts
        // WRAP_CONTENT back.
        lp.height = 0;
        mContentView.setLayoutParams(lp);
    }

    /**
     * show footer
     */
    @Override
    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
    }
}
