/*
 * Backs the comment list under a feed on the feed circle screen. An optional header row naming the
 * people who praised the feed comes before the comment rows. setData decides whether that header
 * exists, and getCount, getItemViewType and getView all shift positions by one when it does. Each
 * comment row gets a long-click that opens the activity's copy popup. It also gets a click that,
 * based on send status and state, opens the delete popup, shows a "not exist" toast, or starts a
 * reply and scrolls to the row.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.graphics.Rect;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.FeedCircleActivity;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.custom.textview.LinkTextView;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈评论列表的adapter
 */
public class FeedCommentListAdapter extends BaseAdapter {
    private FeedCircleActivity activity;
    private LayoutInflater inflater;
    /**
     * setData replaces this with the caller's list object, so later changes to that list appear
     * here on the next redraw.
     */
    private List<FeedCommentItem> dataList = new ArrayList<FeedCommentItem>();
    private FeedItem feedItem;
    private boolean hasPraise = false;
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_PRAISE = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    private ViewHolder mHolder;

    public FeedCommentListAdapter(FeedCircleActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * 设置留言和对应的feed数据
     */
    public void setData(List<FeedCommentItem> data, FeedItem feedItem) {
        dataList = data;
        this.feedItem = feedItem;
        // A praise list of any size above zero turns the header on. For example, one praise and
        // three comments give four rows.
        hasPraise = (feedItem.getPraiseComments().size() > 0);
    }

    private class ViewHolder {
        public TextView praisePersonsTv;
        public View praisePersonsDividerView;
        LinkTextView commentTv;
        LinearLayout itemLayout;
    }

    @Override
    public int getCount() {
        // Example: with 3 comments and a praise header there are 4 rows. Row 0 is the header and
        // rows 1–3 map to comments 0–2.
        return (dataList.size() + getMoveOffset());
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the comment; the adapter code reads comments straight
        // from dataList.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_COMMENT;
        // Only row 0 can be the header, and only when hasPraise is true.
        if (position == 0 && hasPraise) {
            type = TYPE_PRAISE;
        }
        return type;
    }

    private int getMoveOffset() {
        int offset = 0;
        if (hasPraise) {
            offset = 1;
        }
        return offset;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled header views and comment views in separate pools. That is
        // why the cast of getTag to the right holder fields in getView stays consistent.
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            if (getItemViewType(position) == TYPE_PRAISE) {
                convertView = inflater.inflate(R.layout.feed_comment_header,
                        null);
                mHolder.praisePersonsTv = (TextView) convertView
                        .findViewById(R.id.feed_praise_persons_tv);
                mHolder.praisePersonsDividerView = convertView
                        .findViewById(R.id.feed_praise_divider_view);
            } else {
                convertView = inflater.inflate(R.layout.feed_comment_lv_item,
                        null);
                mHolder.commentTv = (LinkTextView) convertView
                        .findViewById(R.id.friend_comment_item_tv);
                mHolder.itemLayout = (LinearLayout) convertView
                        .findViewById(R.id.friend_comment_item);
            }
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        if (getItemViewType(position) == TYPE_PRAISE) {
            mHolder.praisePersonsTv.setText(feedItem.getPraisePersonSs());
            mHolder.praisePersonsTv
                    .setMovementMethod(LinkMovementMethod.getInstance());
            // The divider under the praise names is hidden when no comment rows follow the header.
            if(dataList.size() < 1)
            {
                mHolder.praisePersonsDividerView.setVisibility(View.GONE);
            }
            else
            {
                mHolder.praisePersonsDividerView.setVisibility(View.VISIBLE);
            }
        } else {
            // content
            final FeedCommentItem commentItem = dataList.get(position
                    - getMoveOffset());
            // Listeners are rebuilt on every bind because a recycled view may now show a different
            // comment.
            mHolder.commentTv.setText(commentItem.getContent());

            FeedCommentLongClickListener longClickL = new FeedCommentLongClickListener(
                    mHolder.commentTv, commentItem);
            mHolder.itemLayout.setOnLongClickListener(longClickL);
            mHolder.commentTv.setOnLongClickListener(longClickL);

            mHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the activity is already in commenting mode.
                    // Otherwise: a sent comment with state 0 opens the delete popup, and a sent
                    // comment with any other state does nothing. An unsent comment with state 1
                    // shows a toast, and any other unsent comment starts a reply.
                    if (activity.isCommenting()) {
                        return;
                    }
                    // 这条留言没有发送成功 或待删除
                    if (commentItem.isSend()) {
                        // 留言被取消/待删除
                        if (commentItem.getFeedComment().state == 0) {
                            // 弹出下拉框
                            activity.showDelCommentPopWin(commentItem);
                        }
                    } else {
                        // 留言不存在
                        if (commentItem.getFeedComment().state == 1) {
                            AndroidUtil.showShortToast_All(activity,
                                    R.string.feed_comment_not_exist);
                        } else {
                            // 回复该留言,滚动到对应位置
                            Rect out = new Rect();
                            // The row's visible on-screen rectangle is captured before setComment
                            // and passed to scrollToView.
                            v.getGlobalVisibleRect(out);
                            activity.setComment(
                                    commentItem.getFeedComment().feedId,
                                    commentItem.getId(), commentItem.getPerson().personId,
                                    commentItem.getName());
                            activity.scrollToView(out);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    private class FeedCommentLongClickListener implements View.OnLongClickListener, FeedCopyPopwin.IFeedCopyListener {
        private FeedCommentItem feedCommentItem;
        public FeedCommentLongClickListener(TextView viewTv, FeedCommentItem feedCommentItem) {
            this.feedCommentItem = feedCommentItem;
        }
        
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the row's click listener does not also
            // run.
            activity.showCopyPopwin(feedCommentItem.feedComment.content, this);
            return true;
        }

        @Override
        public void doDissmiss() {
        }
    }

}
