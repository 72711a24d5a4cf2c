/*
 * Builds a chat-screen list that pairs a ChatXListViewHeader with a footer whose methods do
 * nothing. The header is added to the list immediately. Its content height is read after the first
 * layout pass and stored in the inherited mHeaderViewHeight.
 */
package com.ixvitro.bossmailQNew.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;

/**
 * 聊天页面的listview
 */
public class ChatXListView extends XListView {


    public ChatXListView(Context context) {
        super(context);
    }

    public ChatXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initHeaderAndFooter(Context context) {
        // init header view
        mHeaderView = new ChatXListViewHeader(context);
        // The chat header layout must hold a RelativeLayout with this id; a view of another type
        // makes the cast throw.
        mHeaderViewContent = (RelativeLayout) mHeaderView
                .findViewById(R.id.xlistview_header_content);
        addHeaderView(mHeaderView);

        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Height is only known after layout, so it is captured here and the
                        // listener is removed so this runs once.
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        // init footer view
        mFooterView = new EmptyXListViewFooter(context);
    }
}
