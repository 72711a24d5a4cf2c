/*
 * Binds a list of feed entries to the rows of a ListView, and shows a single placeholder row while
 * the list is empty. getView inflates a row and caches its child views in a holder, or reuses a
 * recycled row. It then resets and rebinds every part for the item at that position: text
 * collapsing, forwarded content, images, location, send state, praise and comment controls. Each
 * bind also attaches fresh listeners that hold the item. These listeners call back into
 * FeedCircleActivity (resend, delete, praise, comment, copy) or start other screens. After a
 * comment click, delayed scroll helpers move the list so the row ends up above the activity's
 * commentLayout. The adapter shares the mHolder field and the dataList reference across calls, and
 * it stores the isLongContent flag on each FeedItem.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.FeedCircleActivity;
import com.ixvitro.bossmailQNew.activity.FeedDetailActivity;
import com.ixvitro.bossmailQNew.activity.GalleryImageActivity;
import com.ixvitro.bossmailQNew.activity.LocationActivity;
import com.ixvitro.bossmailQNew.activity.MyFeedListActivity;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.custom.MeasureGridView;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.custom.textview.LinkTextView;
import com.ixvitro.bossmailQNew.custom.textview.MeasureListView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.List;

public class FeedCircleAdapter extends BaseAdapter {
    /**
     * Points to the holder of whichever row getView handled last; it is reassigned on every call
     * and does not belong to any one row.
     */
    private FeedCircleViewHolder mHolder;
    private LayoutInflater inflater;
    private List<FeedItem> dataList;
    /**
     * Keeps the placeholder row most recently inflated while dataList was empty.
     */
    private View emptyView;

    /**
     * Converted from dp to pixels once, at the device density. dip50px is the left indent for the
     * row body and a step limit in the scroll helpers. dip125px and dip190px are the image grid
     * widths for two and three columns.
     */
    public final int dip50px;
    public final int dip95px;
    public final int dip125px;
    public final int dip190px;

    /**
     * nomal_view_bg is the plain background of a content block; transport_view_bg tints forwarded
     * or collapsed long content.
     */
    private final int nomal_view_bg;
    private final int transport_view_bg;

    private FeedCircleActivity activity;

    private ListView listView;

    /**
     * Text that measures more than this many lines is shown as one line ending in an ellipsis.
     */
    public static final int MAX_CONTENT_LINE = 5;

    /**
     * Keeps the passed list reference, so later changes to that list show up after the next
     * notifyDataSetChanged.
     */
    public FeedCircleAdapter(FeedCircleActivity activity, List<FeedItem> data,ListView listView){
        this.activity=activity;
        this.dataList=data;
        this.listView = listView;
        dip50px = AndroidUtil.dip2px(activity, 50);
        dip95px = AndroidUtil.dip2px(activity, 95);
        dip125px = AndroidUtil.dip2px(activity, 125);
        dip190px = AndroidUtil.dip2px(activity, 190);

        nomal_view_bg = activity.getResources().getColor(R.color.scan_transparent);
        transport_view_bg = activity.getResources().getColor(R.color.feed_long_content_bg);

        inflater=LayoutInflater.from(activity);
    }

    /**
     * The activity refreshes its own state first, then notifyDataSetChanged rebinds the visible
     * rows.
     */
    public void refreshView(final boolean isScrollBottom,final boolean isResetIndexView){
        activity.refreshView(isScrollBottom,isResetIndexView);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports one row when the list is empty so the placeholder can be drawn. For example, 0
        // items gives 1 and 3 items give 3.
        return (dataList.size() > 0) ? dataList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // The placeholder position has no item, so this returns null.
        return (dataList.size() > 0) ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the placeholder and type 1 is any feed row, so the ListView never hands a
        // placeholder view to a feed position.
        return dataList.size() < 1 ? 0 : 1;
    }

    /**
     * Does not notify the list; callers must follow it with notifyDataSetChanged or refreshView.
     */
    public void setDataList(List<FeedItem> dataList) {
        this.dataList = dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        int viewType = getItemViewType(position);
        // A new row inflates either the placeholder or the feed layout, depending on whether the
        // list is empty, and looks up all child views only once.
        if (convertView == null) {
            mHolder = new FeedCircleViewHolder();
            if(dataList.size() < 1){
                convertView = inflater.inflate(R.layout.feed_list_empty_item, null);
                emptyView = convertView;
                // The placeholder gets a holder with no fields set; binding returns before any
                // field is read.
                convertView.setTag(mHolder);
            }else{
                convertView = inflater.inflate(R.layout.feed_condition_view, null);
                mHolder.totalView = convertView.findViewById(R.id.feed_condition_total_view);
                mHolder.headLayout = (RelativeLayout) convertView.findViewById(R.id.friend_head_view);
                mHolder.timeLayout  = (RelativeLayout) convertView.findViewById(R.id.feed_list_big_time);

                mHolder.headIv = (ImageView) convertView.findViewById(R.id.friend_head);;
                mHolder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.friend_msg_name_layout);
                mHolder.nameTv = (TextView) convertView.findViewById(R.id.friend_msg_name);

                mHolder.transportMsgTv = (LinkTextView)convertView.findViewById(R.id.transport_msg);
                mHolder.firstContentView = (LinearLayout)convertView.findViewById(R.id.transport_msg_layout);
                mHolder.transportView =(LinearLayout)convertView.findViewById(R.id.transport_view_bg);


                mHolder.contentTv = (LinkTextView) convertView.findViewById(R.id.friend_msg);
                mHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.friend_msg_layout);

                mHolder.imageSingelView = (ImageView) convertView.findViewById(R.id.friend_msg_image_single);
                mHolder.imageMuliView = (MeasureGridView) convertView.findViewById(R.id.friend_msg_image_muli);
                mHolder.sendFailureLayout = (LinearLayout) convertView.findViewById(R.id.send_failure_layout);

                mHolder.locationLayout = (LinearLayout) convertView.findViewById(R.id.location_str_layout);
                mHolder.locationTv = (TextView)convertView.findViewById(R.id.location_str_tv);



                // The reply stub is inflated right away, so the reply area exists in every feed
                // row from the start.
                mHolder.replayLv = (ViewStub)convertView.findViewById(R.id.viewstub_msg_replay);
                mHolder.replayLv.inflate();

                mHolder.timeTv = (TextView)convertView.findViewById(R.id.feed_time_tv);
                mHolder.delTv = (TextView) convertView.findViewById(R.id.feed_del_btn);

                mHolder.praiseLayout = (RelativeLayout)convertView.findViewById(R.id.feed_praise_layout);
                mHolder.praiseIv = (ImageView) convertView.findViewById(R.id.feed_praise_iv);
                mHolder.praiseNumTv = (TextView)convertView.findViewById(R.id.feed_praise_num_tv);

                mHolder.commentLayout  = (RelativeLayout)convertView.findViewById(R.id.feed_comment_layout);
                mHolder.commentIv = (ImageView) convertView.findViewById(R.id.feed_comment_iv);

                mHolder.commentList = (MeasureListView) convertView
                        .findViewById(R.id.friend_comment_list);

                // Moves the forward block, content block, name, send-failure row and reply area to
                // the same 50dp left indent.
                RelativeLayout.LayoutParams first_center_view_param=(RelativeLayout.LayoutParams)mHolder.firstContentView.getLayoutParams();
                first_center_view_param.leftMargin=dip50px;
                mHolder.firstContentView.setLayoutParams(first_center_view_param);

                RelativeLayout.LayoutParams transport_view_bg_param=(RelativeLayout.LayoutParams)mHolder.transportView.getLayoutParams();
                transport_view_bg_param.leftMargin=dip50px;
                mHolder.transportView.setLayoutParams(transport_view_bg_param);

                RelativeLayout.LayoutParams name_view_param=(RelativeLayout.LayoutParams)mHolder.nameLayout.getLayoutParams();
                name_view_param.leftMargin=dip50px;
                mHolder.nameLayout.setLayoutParams(name_view_param);

                RelativeLayout.LayoutParams sendFailure_view_param=(RelativeLayout.LayoutParams)mHolder.sendFailureLayout.getLayoutParams();
                sendFailure_view_param.leftMargin=dip50px;
                mHolder.sendFailureLayout.setLayoutParams(sendFailure_view_param);

                RelativeLayout.LayoutParams location_view_param=(RelativeLayout.LayoutParams)mHolder.locationLayout.getLayoutParams();
                location_view_param.leftMargin=dip50px;

                RelativeLayout.LayoutParams replay_lv_view_param=(RelativeLayout.LayoutParams)mHolder.replayLv.getLayoutParams();
                replay_lv_view_param.leftMargin=dip50px;
                mHolder.replayLv.setLayoutParams(replay_lv_view_param);

                // Every new row owns its own grid and comment adapters. On reuse they are refilled
                // with the new item's data instead of being created again.
                mHolder.imageAdapter = new FeedImageGridAdapter(activity);
                mHolder.imageMuliView.setAdapter(mHolder.imageAdapter);
                mHolder.commentAdapter = new FeedCommentListAdapter(activity);
                mHolder.commentList.setAdapter(mHolder.commentAdapter);

                convertView.setTag(mHolder);
            }
        }else{
            mHolder = (FeedCircleViewHolder)convertView.getTag();
        }

        // Placeholder rows have nothing to bind.
        if(viewType == 0 || dataList.size() < 1)
            return convertView;


        FeedItem feedItem = dataList.get(position);
        //测试内容显示多少行


        mHolder.headLayout.setVisibility(View.VISIBLE);
        // The header and big time block are set on every bind, because a recycled row may still
        // carry an earlier state.
        mHolder.timeLayout.setVisibility(View.GONE);

        mHolder.nameTv.setText(feedItem.getName());
        mHolder.headIv.setImageBitmap(feedItem.getHeadPic(activity));

        // Clears any single-line and ellipsis mode a recycled row may keep from a long item, so
        // short text shows in full.
        mHolder.contentTv.setSingleLine(false);
        mHolder.contentTv.setEllipsize(null);

        mHolder.transportMsgTv.setSingleLine(false);
        mHolder.transportMsgTv.setEllipsize(null);


        // Length is measured by putting the text in the activity's testTextView and reading its
        // line count. Content that wraps to 7 lines gives 7 > 5, so the item is marked long. Once
        // true, the flag stays on the FeedItem and measuring is skipped on later binds.
        activity.testTextView.setText(feedItem.getContent());
        //当内容大于多少行时的处理
        if(!feedItem.isLongContent){
            feedItem.isLongContent = activity.testTextView.getLineCount() > MAX_CONTENT_LINE;
        }


        // A non-zero type marks a forwarded feed. The first block shows the forwarder's own note,
        // and transportView always gets the tint and 10px padding.
        if(feedItem.getType()!=0){
            if(feedItem.isLongContent){
                mHolder.contentTv.setSingleLine(true);
                mHolder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
            }


            //增加内容
            mHolder.firstContentView.setVisibility(View.VISIBLE);
            // The forward note is measured on its own. More than 5 lines collapses it to one
            // ellipsized line on a tinted, padded background; otherwise the background and padding
            // are reset to plain.
            if(feedItem.contentSs.length() > 0){//如果转发内容存在
                activity.testTextView.setText(feedItem.contentSs);
                if(activity.testTextView.getLineCount() > MAX_CONTENT_LINE){ //当内容大于多少行时的处理
                    mHolder.firstContentView.setBackgroundColor(transport_view_bg);

                    mHolder.transportMsgTv.setSingleLine(true);
                    mHolder.transportMsgTv.setEllipsize(TextUtils.TruncateAt.END);
                    mHolder.firstContentView.setPadding(10, 10, 10, 10);
                }else{
                    mHolder.firstContentView.setBackgroundColor(nomal_view_bg);
                    mHolder.firstContentView.setPadding(0, 0, 0, 0);
                }
                mHolder.transportMsgTv.setText(feedItem.contentSs);
            }else{
                mHolder.firstContentView.setBackgroundColor(nomal_view_bg);
                mHolder.firstContentView.setPadding(0, 0, 0, 0);
                // An empty note shows the default repost string instead.
                mHolder.transportMsgTv.setText(R.string.chat_item_repost);
            }
            mHolder.transportView.setBackgroundColor(transport_view_bg);
            mHolder.transportView.setPadding(10, 10, 10, 10);
        }else{
            // Plain feeds hide the forward block. transportView is tinted, and the content
            // collapsed, only when the content was marked long.
            mHolder.firstContentView.setVisibility(View.GONE);
            if(!feedItem.isLongContent){
                mHolder.transportView.setBackgroundColor(nomal_view_bg);
                mHolder.transportView.setPadding(0, 0, 0, 0);
            }else{
                mHolder.transportView.setBackgroundColor(transport_view_bg);

                mHolder.contentTv.setSingleLine(true);
                mHolder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
                mHolder.transportView.setPadding(10, 10, 10, 10);
            }
        }

        SpannableString contentSs = feedItem.getContent();
        // Null or empty content hides the text view, so no blank line is left.
        if(contentSs == null || contentSs.length() < 1){
            mHolder.contentTv.setVisibility(View.GONE);
        }else{
            mHolder.contentTv.setVisibility(View.VISIBLE);
            mHolder.contentTv.setText(contentSs);
        }

        // Attachment count picks the layout: 0 hides both image views, 1 shows one small bitmap,
        // and 2 or more fill the grid.
        if (feedItem.getFeedAttachs().size() == 0) {
            mHolder.imageSingelView.setVisibility(View.GONE);
            mHolder.imageMuliView.setVisibility(View.GONE);
        }else if(feedItem.getFeedAttachs().size() == 1){
            mHolder.imageSingelView.setVisibility(View.VISIBLE);
            Bitmap bm = feedItem.getFeedAttachs().get(0).getSmallBitmap(feedItem.getSourcePersonId());
            mHolder.imageSingelView.setImageBitmap(bm);
            mHolder.imageMuliView.setVisibility(View.GONE);

        } else {
            mHolder.imageSingelView.setVisibility(View.GONE);
            mHolder.imageMuliView.setVisibility(View.VISIBLE);
            mHolder.imageAdapter.setData(feedItem.getFeedAttachs(),feedItem.getSourcePersonId());
            // Two or four images use 2 columns at 125dp, for example 4 images as a 2x2 block. Any
            // other count of 3 or more uses 3 columns at 190dp, for example 5 images as rows of 3
            // and 2.
            if (feedItem.getFeedAttachs().size() == 4 || feedItem.getFeedAttachs().size() == 2) {
                mHolder.imageMuliView.setImageNumColumns(2);
                ViewGroup.LayoutParams lp = mHolder.imageMuliView.getLayoutParams();
                // -1 is MATCH_PARENT; only the width is fixed.
                lp.height = -1;
                lp.width = dip125px;
                mHolder.imageMuliView.setLayoutParams(lp);
            }else{
                mHolder.imageMuliView.setImageNumColumns(3);
                ViewGroup.LayoutParams lp = mHolder.imageMuliView.getLayoutParams();
                lp.height = -1;
                lp.width = dip190px;
                mHolder.imageMuliView.setLayoutParams(lp);
            }
            // Needed so the grid redraws with the attachments set just above, even when a recycled
            // row reuses this adapter.
            mHolder.imageAdapter.notifyDataSetChanged();
        }

        // The location row shows only for located feeds and displays their location string.
        if(feedItem.getIsLocateion()){
            mHolder.locationLayout.setVisibility(View.VISIBLE);
            mHolder.locationTv.setText(feedItem.getFeed().locationStr);
        }else{
            mHolder.locationLayout.setVisibility(View.GONE);
        }

        mHolder.timeTv.setText(feedItem.getTime(true));
        // Feed state 3 shows the send-failure row, whose click resends the feed.
        if(feedItem.getFeed().state == 3){
            mHolder.sendFailureLayout.setVisibility(View.VISIBLE);
        }else{
            mHolder.sendFailureLayout.setVisibility(View.GONE);
        }

        // The skin supplies the praise icon: one resource when the current user has not praised
        // the feed, another when they have.
        if (!feedItem.isHadPraise()) {
            mHolder.praiseIv
                    .setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentPraiseIconBg());
        } else {
            mHolder.praiseIv
                    .setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentPraiseIconIv());
        }

        // The number shown is the count of praise comments; it is hidden at zero.
        if(feedItem.getPraiseComments().size() < 1){
            mHolder.praiseNumTv.setVisibility(View.GONE);
        }else{
            mHolder.praiseNumTv.setVisibility(View.VISIBLE);
            mHolder.praiseNumTv.setText(feedItem.getPraiseComments().size() + "");
        }

        mHolder.commentIv.setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentTextIconBg());

        // The delete button shows only for items where isSend() is true.
        if(feedItem.isSend()){
            mHolder.delTv.setVisibility(View.VISIBLE);
        }else{
            mHolder.delTv.setVisibility(View.GONE);
        }

        // Any state other than 0 disables the praise and comment controls. Their click branches
        // also check for state 1 on their own.
        if(feedItem.getFeed().state != 0){
            mHolder.praiseLayout.setEnabled(false);
            mHolder.praiseIv.setEnabled(false);
            mHolder.commentLayout.setEnabled(false);
            mHolder.commentIv.setEnabled(false);
        }else{
            mHolder.praiseLayout.setEnabled(true);
            mHolder.praiseIv.setEnabled(true);
            mHolder.commentLayout.setEnabled(true);
            mHolder.commentIv.setEnabled(true);
        }

        // The comment list stays visible when there are praises but no text comments, since the
        // adapter receives the whole item as well.
        if(feedItem.getCommentComments().size() < 1 && feedItem.getPraiseComments().size() < 1){
            mHolder.commentList.setVisibility(View.GONE);
        }else{
            mHolder.commentList.setVisibility(View.VISIBLE);
        }
        mHolder.commentAdapter.setData(feedItem.getCommentComments(),feedItem);
        mHolder.commentAdapter.notifyDataSetChanged();

        // One listener per bind holds this item and position and branches on the clicked view id.
        // Setting it again replaces the listener left from the row's earlier item.
        BtnOnClickListener listener = new BtnOnClickListener(feedItem,position);
        mHolder.nameTv.setOnClickListener(listener);
        mHolder.headIv.setOnClickListener(listener);
        mHolder.sendFailureLayout.setOnClickListener(listener);
        mHolder.delTv.setOnClickListener(listener);
        mHolder.praiseLayout.setOnClickListener(listener);
        mHolder.commentLayout.setOnClickListener(listener);
        mHolder.imageSingelView.setOnClickListener(listener);
        mHolder.totalView.setOnClickListener(listener);
        mHolder.firstContentView.setOnClickListener(listener);
        mHolder.transportView.setOnClickListener(listener);
        mHolder.locationLayout.setOnClickListener(listener);
        mHolder.contentLayout.setOnClickListener(listener);

        // For a forwarded feed, a long press on the content copies the source feed's text, and a
        // long press on the forward block copies the forwarder's own text.
        if(feedItem.getFeed().isForward()){//当转发消息时
            FeedContentLongClickListener contentListener = new FeedContentLongClickListener(feedItem,true);
            mHolder.contentLayout.setOnLongClickListener(contentListener);
            mHolder.contentTv.setOnLongClickListener(contentListener);

            FeedContentLongClickListener feedContentListener = new FeedContentLongClickListener(feedItem,false);
            mHolder.firstContentView.setOnLongClickListener(feedContentListener);
            mHolder.transportMsgTv.setOnLongClickListener(feedContentListener);

        }else{
            FeedContentLongClickListener contentListener = new FeedContentLongClickListener(feedItem,false);
            mHolder.contentLayout.setOnLongClickListener(contentListener);
            mHolder.contentTv.setOnLongClickListener(contentListener);
        }

        // A grid cell click opens the gallery at that cell's index.
        ImageOnItemClickListener imageItemClickListener = new ImageOnItemClickListener(feedItem);
        mHolder.imageMuliView.setOnItemClickListener(imageItemClickListener);
        return convertView;
    }
    public void clear(){

    }


    /**
     * Works out which text a long press should copy and hands it to the activity's copy popup,
     * with itself as the popup callback.
     */
    private class FeedContentLongClickListener implements View.OnLongClickListener,FeedCopyPopwin.IFeedCopyListener{
        private FeedItem item;
        private boolean isForwardText;

        public FeedContentLongClickListener(FeedItem item, boolean isForwardText) {
            super();
            this.item = item;
            this.isForwardText = isForwardText;
        }

        @Override
        public boolean onLongClick(View v) {
            // A forwarded feed with no text of its own copies the default repost string. Returning
            // true consumes the press, so no click follows it.
            String content = "";
            if(isForwardText) {// 复制附文
                content = item.getSourceFeed().content;
            } else {// 复制正文
                content = item.getFeed().content;
                if(item.getFeed().isForward() && content.length() <= 0) {// 没填写附加信息
                    content = activity.getString(R.string.chat_item_repost);
                }
            }
            activity.showCopyPopwin(content,this);
            return true;
        }

        @Override
        public void doDissmiss() {
        }
    }

    /**
     * After 400ms, so the comment input has time to appear, the row's bottom is compared with the
     * top of commentLayout. lineY is the distance to scroll, and lineX (that top minus 50dp) caps
     * one step. Example: bottom 1500 and top 1000 give lineY 500; with dip50px 150, lineX is 850,
     * so the list scrolls 500 at once. A lineY of 1200 scrolls 850 first and leaves 350 for
     * scrollerToLocationTime.
     */
    public void scrollerToLocation(final int [] location,final int viewHeight){
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect rect=new Rect();
                activity.commentLayout.getGlobalVisibleRect(rect);
                int lineY = (location[1] + viewHeight) - rect.top;
                int lineX = rect.top - dip50px;
                if(lineY > lineX) {
                    listView.smoothScrollBy(lineX,100);
                    scrollerToLocationTime(lineY - lineX, lineX,10);
                } else {
                    listView.smoothScrollBy(lineY, 100);
                }
            }
        },400);

    }

    /**
     * Scrolls the remaining offset in steps of maxoffset, one every 100ms, then a final step for
     * what is left. maxTime caps the count of full steps. Example: offset 2000 and maxoffset 850
     * scroll 850, then 850, then 300.
     */
    public void scrollerToLocationTime(final int offset,final int maxoffset,final int maxTime) {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(offset > maxoffset && maxTime > 0) {
                    listView.smoothScrollBy(maxoffset, 100);
                    scrollerToLocationTime(offset - maxoffset, maxoffset, maxTime - 1);
                } else {
                    listView.smoothScrollBy(offset, 100);
                }
            }
        },100);

    }

    /**
     * Used when the clicked row's position in the window is unknown. If not every row fits on
     * screen, it scrolls toward the last position while keeping position + 1 in view.
     */
    public void scrollerToPosition(final int position){
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int itemVisiable = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                if(itemVisiable < FeedCircleAdapter.this.getCount()){
                    listView.smoothScrollToPosition(FeedCircleAdapter.this.getCount(),position + 1 );
                }
            }
        },200);
    }


    /**
     * After 400ms, scrolls by the gap between the given rect's bottom and commentLayout's top. A
     * positive gap moves the content up so that bottom edge meets the input.
     */
    public void scrollToView(final Rect rect){
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect titleRect=new Rect();
                activity.commentLayout.getGlobalVisibleRect(titleRect);
                listView.smoothScrollBy(rect.bottom - titleRect.top, 100);
            }
        },400);
    }
    /**
     * Handles every tap in a feed row. It dispatches on the id of the clicked view, using the item
     * and position captured at bind time.
     */
    private class BtnOnClickListener implements View.OnClickListener{
        private FeedItem feeditem;
        private int position;

        public BtnOnClickListener(FeedItem feedItem,int position){
            this.feeditem=feedItem;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // In most branches isCommenting() is called only for its side effect and its result is
            // ignored. The comment branch uses the result to skip work while a comment is in
            // progress.
            switch (v.getId()) {
                case R.id.send_failure_layout:// 发送失败
                    activity.isCommenting();// 中断评论
                    activity.doResendFeed(feeditem);
                    break;
                case R.id.friend_head:
                case R.id.friend_msg_name:
                    activity.isCommenting();// 中断评论
                    // A missing person, or a person whose type is true, gets a not-exist toast. If
                    // the person object exists, its cached feeds and comments are also deleted.
                    if(feeditem.getPerson() != null && !feeditem.getPerson().type){
                        Intent in = new Intent(activity,MyFeedListActivity.class);
                        in.putExtra("personId",feeditem.getPerson().personId);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(in);
                    }else{
                        AndroidUtil.showShortToast_All(activity, R.string.person_not_exist);
                        if(feeditem.getPerson() != null){
                            FeedCache.getInstance().deletePersonFeedAndComment(feeditem.getPerson().personId);
                        }
                    }
                    break;
                case R.id.feed_condition_total_view:
                case R.id.transport_msg_layout:
                    activity.isCommenting();// 中断评论
                    // Only state 0 opens the detail screen; state 1 shows a toast and any other
                    // state does nothing.
                    if (feeditem.getFeed().state == 0){
                        Intent intent = new Intent(activity, FeedDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("feedId", feeditem.getId());
                        activity.startActivity(intent);
                    }else if(feeditem.getFeed().state == 1){//这条消息被删除了
                        AndroidUtil.showShortToast_All(activity, R.string.feed_not_exist);
                    }
                    break;
                case R.id.friend_msg_layout:
                case R.id.transport_view_bg:
                    activity.isCommenting();// 中断评论
                    // Type 0 opens this feed. A forwarded feed opens its source feed by the
                    // source's own feedId instead, with a separate toast when the source was
                    // deleted.
                    if(feeditem.getType() == 0) {// 不是转发消息

                        if (feeditem.getFeed().state == 0){
                            Intent intent = new Intent(activity, FeedDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("feedId", feeditem.getId());
                            activity.startActivity(intent);
                        }else if(feeditem.getFeed().state == 1){//这条消息被删除了
                            AndroidUtil.showShortToast_All(activity, R.string.feed_not_exist);
                        }
                    } else {
                        if (feeditem.getSourceFeed().state == 0){
                            Intent intent = new Intent(activity, FeedDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("feedId", feeditem.getSourceFeed().feedId);
                            activity.startActivity(intent);
                        }else if(feeditem.getSourceFeed().state == 1){//这条消息被删除了
                            AndroidUtil.showShortToast_All(activity, R.string.source_feed_not_exist);
                        }
                    }
                    break;
                case R.id.feed_comment_layout:
                    if(!activity.isCommenting()) {// 不处于评论状态时

                        if(feeditem.getFeed().state == 1){//这条消息被删除了
                            AndroidUtil.showShortToast_All(activity, R.string.feed_not_exist);
                            break;
                        }
                        // Climbs five parents up from the clicked comment button; that view's
                        // window position and height drive the scroll. If it is null, the scroll
                        // falls back to the row position.
                        View parentListView = (View)v.getParent().getParent().getParent().getParent().getParent();
                        int [] location = new int[2];
                        int viewHeight = 0;
                        if(parentListView != null) {
                            parentListView.getLocationInWindow(location);
                            viewHeight = parentListView.getHeight();
                        }

                        // Starts a comment on this feed with both extra ids set to 0, addressed to
                        // the item's name.
                        activity.setComment(feeditem.getId(), 0l, 0l,feeditem.getName());
                        if(parentListView != null) {
                            scrollerToLocation(location, viewHeight);
                        } else {
                            scrollerToPosition(position);
                        }
                    }
                    break;
                case R.id.feed_praise_layout:
                    activity.isCommenting();// 中断评论

                    if(feeditem.getFeed().state == 1){//这条消息被删除了
                        AndroidUtil.showShortToast_All(activity, R.string.feed_not_exist);
                        break;
                    }

                    // Without an existing praise, a new praise comment is built from the current
                    // account with state 2 and sent to the activity.
                    if (!feeditem.isHadPraise()) {
                        FeedComment comment = new FeedComment();
                        comment.feedId = feeditem.getId();
                        comment.updateTime = System.currentTimeMillis();
                        comment.personId = GlobalData.currentAccount.person.personId;
                        comment.type = FeedComment.TYPE_PRAISE;
                        comment.state = 2;

                        if(feeditem.getFeed().state == 1){//这条消息被删除了
                            AndroidUtil.showShortToast_All(activity, R.string.feed_not_exist);
                            break;
                        }
                        activity.doPraiseFeed(comment);
                    } else {
                        // The loop stops at the current user's first praise. It is withdrawn only
                        // when its state is 0 or 2; other states are left as they are.
                        for (FeedComment fc : feeditem.getPraiseComments()) {
                            if (fc.personId == GlobalData.currentAccount.person.personId) {
                                if (fc.state == 0 || fc.state == 2) {
                                    if(feeditem.getFeed().state == 1){//这条消息被删除了
                                        AndroidUtil.showShortToast_All(activity, R.string.feed_not_exist);
                                        break;
                                    }
                                    activity.doDelPraiseFeed(fc);
                                }
                                break;
                            }
                        }
                    }
                    break;
                case R.id.feed_del_btn:
                    activity.isCommenting();// 中断评论
                    activity.showConfirmDialog(feeditem);
                    break;
                case R.id.friend_msg_image_single:
                    // The gallery reads its images from GlobalData, so this field must be set
                    // before the activity starts; the single image opens at index 0.
                    GlobalData.galleryImageData = feeditem.getFeedAttachs();
                    GalleryImageActivity.startGalleryImageActivity(activity, 0, 0, feeditem.getSourcePersonId(), true,true);
                    break;
                case R.id.location_str_layout:
                    activity.isCommenting();// 中断评论
                    // xPosition is sent as latitude and yPosition as longitude. Both must be
                    // numeric strings, or parseDouble throws NumberFormatException.
                    Intent in = new Intent(activity,LocationActivity.class);
                    in.putExtra("latitude",Double.parseDouble(feeditem.getFeed().xPosition));
                    in.putExtra("lontitude",Double.parseDouble(feeditem.getFeed().yPosition));
                    in.putExtra("locationStr",feeditem.getFeed().locationStr);
                    activity.startActivity(in);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Opens the gallery with the feed's attachments, starting at the tapped grid position.
     */
    private class ImageOnItemClickListener implements AdapterView.OnItemClickListener{
        private FeedItem feeditem;

        public ImageOnItemClickListener(FeedItem feeditem) {
            super();
            this.feeditem=feeditem;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            GlobalData.galleryImageData = feeditem.getFeedAttachs();
            GalleryImageActivity.startGalleryImageActivity(activity, 0, position, feeditem.getSourcePersonId(), true,true);
        }

    }
    /**
     * Caches a feed row's child views and its two adapters. The fields are filled once when the
     * row is inflated and reused each time the row is recycled.
     */
    public class FeedCircleViewHolder{
        public View totalView;

        public RelativeLayout headLayout;
        public RelativeLayout timeLayout;

        public ImageView headIv;
        public RelativeLayout nameLayout;
        public TextView nameTv;

        public LinkTextView transportMsgTv;
        public LinearLayout firstContentView;
        public LinearLayout transportView;

        public LinkTextView contentTv;
        public LinearLayout contentLayout;

        public ImageView imageSingelView;
        public MeasureGridView imageMuliView;
        public FeedImageGridAdapter imageAdapter;
        public LinearLayout sendFailureLayout;

        public ViewStub replayLv;

        public TextView timeTv;
        public TextView delTv ;

        public ImageView praiseIv;
        public TextView praiseNumTv;
        public RelativeLayout praiseLayout;

        public LinearLayout locationLayout;
        public TextView locationTv;

        public MeasureListView commentList;
        public RelativeLayout commentLayout;
        public ImageView commentIv;

        public FeedCommentListAdapter commentAdapter;
    }
}
