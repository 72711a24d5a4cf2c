/*
 * Bottom popup for who can see a new feed: everyone, a choice from the organization structure, or
 * cancel.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PublishFeedMsgActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;

/**
 * 可见范围选择弹窗
 *
 */
public class FeedChooseVisiblePopwin extends BottomPopwin {
    private PublishFeedMsgActivity activity;

    public FeedChooseVisiblePopwin(PublishFeedMsgActivity activity) {
        super(
                new int[]{R.string.feed_visible_choose_all,
                        R.string.enterprise_organ_struct,
                        R.string.cancel
                }, activity);
        this.activity = activity;

    }

    @Override
    protected void handleClickListener(int position) {

        // Positions follow the order of the string ids passed to the superclass; position 2,
        // cancel, calls nothing on the activity.
        switch (position) {
            case 0:
                activity.setAllVisible();
                break;
            case 1:
                activity.setPartVisible();
                break;
            case 2:
                break;
        }
    }
}
