/*
 * Renders each comment on the feed detail screen with the commenter's head picture, name, optional
 * reply target, time and content, one row per list element. getView attaches three listeners to
 * each row. BtnOnClickListener, on the head, name and reply name, opens that person's feed list or
 * shows a "person not exist" toast. DelBtnOnClickListener, on the whole row, opens the delete
 * popup, shows a toast, or starts a reply and scrolls. CommentLongClickListener, on the row and
 * its content, opens the copy popup.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.FeedDetailActivity;
import com.ixvitro.bossmailQNew.activity.MyFeedListActivity;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.custom.textview.LinkTextView;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页留言adapter
 */
public class FeedDetailCommentAdapter extends BaseAdapter {
    private FeedDetailActivity activity;
    private LayoutInflater inflater;
    private List<FeedCommentItem> dataList = new ArrayList<FeedCommentItem>();
    /**
     * Shared holder reassigned on each getView call; only valid for the row currently being bound.
     */
    private ViewHolder mHolder;

    public FeedDetailCommentAdapter(FeedDetailActivity activity, List<FeedCommentItem> list) {
        // Keeps the caller's list object, so changes the caller makes to it show up after the list
        // redraws.
        dataList = list;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    private class ViewHolder {
        /**
         * 留言人的头像
         */
        public ImageView headIv;
        /**
         * 留言人的名字
         */
        public TextView nameTv;
        /**
         * 回复
         */
        public TextView replyTv;
        /**
         * 回复人的名字
         */
        public TextView replyNameTv;
        /**
         * 留言的时间
         */
        public TextView timeTv;
        /**
         * 留言内容
         */
        public LinkTextView contentTv;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The comment is fetched before the recycle check because both the new-view and
        // recycled-view paths bind it.
        final FeedCommentItem comment = dataList.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater
                    .inflate(R.layout.feed_detail_comment_item, null);
            mHolder.headIv = (ImageView) convertView
                    .findViewById(R.id.comment_person_head_iv);
            mHolder.nameTv = (TextView) convertView
                    .findViewById(R.id.feed_detail_comment_name_tv);
            mHolder.replyTv = (TextView) convertView
                    .findViewById(R.id.feed_detail_comment_reply_tv);
            mHolder.replyNameTv = (TextView) convertView
                    .findViewById(R.id.feed_detail_comment_reply_nam_tv);
            mHolder.timeTv = (TextView) convertView
                    .findViewById(R.id.feed_detail_comment_time_tv);
            mHolder.contentTv = (LinkTextView) convertView
                    .findViewById(R.id.feed_detail_comment_content_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.nameTv.setText(comment.getName());
        mHolder.headIv.setImageBitmap(comment.getHeadPic(activity));

        // A replyId of 0 means the comment replies to no one. Both visibility branches are needed
        // because a recycled row may still show a previous comment's reply views.
        if (comment.getFeedComment().replyId != 0L) {
            mHolder.replyTv.setVisibility(View.VISIBLE);
            mHolder.replyNameTv.setVisibility(View.VISIBLE);
            // The reply name comes from PersonCache. If no person is found, the numeric id is
            // shown instead; for example, replyId 42 shows "42".
            Person replyPerson = PersonCache.getPersonById(comment.getFeedComment().replyId);
            if (replyPerson != null) {
                mHolder.replyNameTv.setText(replyPerson.name);
            } else {
                mHolder.replyNameTv.setText(comment.getFeedComment().replyId
                        + "");
            }
        } else {
            mHolder.replyTv.setVisibility(View.GONE);
            mHolder.replyNameTv.setVisibility(View.GONE);
        }
        mHolder.timeTv.setText(comment.getTime(true));
        mHolder.contentTv.setText(comment.getContentNoName());
        BtnOnClickListener listener = new BtnOnClickListener(comment);
        mHolder.headIv.setOnClickListener(listener);
        mHolder.nameTv.setOnClickListener(listener);
        // All three views share one listener, which decides what to do by switching on the clicked
        // view's id.
        mHolder.replyNameTv.setOnClickListener(listener);
        // 弹出下拉框
        convertView.setOnClickListener(new DelBtnOnClickListener(comment));
        
        CommentLongClickListener l = new CommentLongClickListener(comment);
        convertView.setOnLongClickListener(l);
        // The long-click listener is set on both the row and the content view, so a long press on
        // either opens the copy popup.
        mHolder.contentTv.setOnLongClickListener(l);
        
        return convertView;
    }

    private class CommentLongClickListener implements View.OnLongClickListener, FeedCopyPopwin.IFeedCopyListener {

        private FeedCommentItem commentItem;
        public CommentLongClickListener(FeedCommentItem commentItem) {
            this.commentItem = commentItem;
        }
        
        @Override
        public boolean onLongClick(View v) {
            activity.showCopyPopwin(commentItem.feedComment.content, this);
            // Returning true consumes the long press, so the row's DelBtnOnClickListener does not
            // also fire.
            return true;
        }

        @Override
        public void doDissmiss() {
        }
    }
    
    /**
     * 给留言添加点击事件
     * 
     */
    private class DelBtnOnClickListener implements View.OnClickListener {
        private FeedCommentItem comment;

        public DelBtnOnClickListener(FeedCommentItem comment) {
            this.comment = comment;
        }

        /**
         * Rules: clicks are ignored while commenting. A sent comment with state 0 opens the delete
         * popup, and a sent comment with any other state does nothing. An unsent comment with
         * state 1 shows a "comment not exist" toast. Any other unsent comment sets a reply to this
         * comment's author, using feedId, comment id and personId, then scrolls to the row's
         * on-screen rectangle.
         */
        public void onClick(View v) {

            if (!activity.isCommenting())// 是否点过留言按钮
            {
                // 这条留言没有发送成功 或待删除
                if (comment.isSend()) {
                    // 留言被取消/待删除
                    if (comment.getFeedComment().state == 0) {
                        // 弹出下拉框
                        activity.showDelCommentPopWin(comment);
                    }
                } else {
                    // 留言不存在
                    if (comment.getFeedComment().state == 1) {
                        AndroidUtil.showShortToast_All(activity,
                                R.string.feed_comment_not_exist);
                    } else if (!activity.isCommenting()) {
                        // 回复该留言,滚动到对应位置
                        Rect out = new Rect();
                        v.getGlobalVisibleRect(out);
                        activity.setComment(comment.getFeedComment().feedId,
                                comment.getId(), comment.getPerson().personId);
                        activity.toScrollView(out);
                    }
                }
            }
        }
    }

    /**
     * 给留言人的头像/名字/回复名/内容,添加点击事件
     * 
     */
    private class BtnOnClickListener implements View.OnClickListener {
        private FeedCommentItem comment;

        public BtnOnClickListener(FeedCommentItem comment) {
            this.comment = comment;
        }

        public void onClick(View v) {

            activity.isCommenting();
            Intent intent = null;
            // The head picture and name share one branch; the reply name has its own branch, which
            // looks the person up by replyId.
            switch (v.getId()) {
                case R.id.feed_detail_comment_content_tv:
                    if (!activity.isCommenting()) {
                        // 这条留言没有发送成功 或待删除
                        if (comment.isSend()) {
                            // 留言被取消/待删除
                            if (comment.getFeedComment().state == 0) {
                                // 弹出下拉框
                                activity.showDelCommentPopWin(comment);
                            }
                        } else {
                            // 留言不存在
                            if (comment.getFeedComment().state == 1) {
                                AndroidUtil.showShortToast_All(activity,
                                        R.string.feed_comment_not_exist);
                            } else if (!activity.isCommenting()) {
                                // 回复该留言,滚动到对应位置
                                Rect out = new Rect();
                                v.getGlobalVisibleRect(out);
                                activity.setComment(
                                        comment.getFeedComment().feedId,
                                        comment.getId(), comment.getPerson().personId);
                                activity.toScrollView(out);
                            }
                        }
                    }
                    break;
                case R.id.feed_detail_comment_name_tv:
                case R.id.comment_person_head_iv:
                    // A missing person, or one whose type flag is true, is treated as not
                    // existing. In that case a toast is shown instead of opening the feed list.
                    if (comment.getPerson() == null
                            || comment.getPerson().type) {
                        AndroidUtil.showShortToast_All(activity,
                                R.string.person_not_exist);
                        if (comment.getPerson() != null) {
                            // Only when the person object exists but is flagged are that person's
                            // feeds and comments deleted from FeedCache by personId.
                            FeedCache.getInstance()
                                    .deletePersonFeedAndComment(
                                            comment.getPerson().personId);
                        }
                    } else {
                        intent = new Intent(activity, MyFeedListActivity.class);
                        intent.putExtra("personId", comment.getPerson().personId);
                        // With CLEAR_TOP, if MyFeedListActivity is already in the task, the
                        // activities above it are finished and it comes to the front instead of a
                        // second copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                    break;
                case R.id.feed_detail_comment_reply_nam_tv:
                    Person replyPerson = PersonCache
                            .getPersonById(comment.getFeedComment().replyId);
                    // This branch shows the toast but deletes nothing from the cache, unlike the
                    // head/name branch.
                    if (replyPerson == null || replyPerson.type) {
                        AndroidUtil.showShortToast_All(activity,
                                R.string.person_not_exist);
                    } else {
                        intent = new Intent(activity, MyFeedListActivity.class);
                        // The reply target's id, not the commenter's, becomes the personId extra.
                        intent.putExtra("personId", comment.getFeedComment().replyId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                    break;
            }
        }
    }

}
