/*
 * Binds one person's feed posts to a list, one row per FeedItem, or a single placeholder row when
 * the list is empty. getView reuses rows through a ViewHolder tag. For each post it shows a date
 * block, the text (cut to one ellipsized line when it measures more than MAX_CONTENT_LINE lines),
 * an image grid sized by attachment count, the location and a send-failure bar. Each bind attaches
 * fresh click and long-click listeners holding that row's FeedItem. Taps open the detail, resend
 * or location screens; long presses open the activity's copy popup. The list is replaced through
 * setDataList and redrawn through refreshView or loadMoreItems.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.FeedDetailActivity;
import com.ixvitro.bossmailQNew.activity.GalleryImageActivity;
import com.ixvitro.bossmailQNew.activity.LocationActivity;
import com.ixvitro.bossmailQNew.activity.MyFeedListActivity;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.custom.MeasureGridView;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.custom.textview.LinkTextView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class MyFeedListAdapter extends BaseAdapter{
	/**
	 * A text counts as long when the activity's measuring TextView lays it out in more than this
	 * many lines; e.g. 7 lines is long, 5 is not.
	 */
	private static final int MAX_CONTENT_LINE = 5;
	/**
	 * Pixel sizes and colours are resolved once here rather than on every bind; the three widths
	 * size the image grid and the 60dp value is also the left indent of the content sections.
	 */
	private final int dip60px,dip125px,dip190px,nomal_view_bg,transport_view_bg;
	/**
	 * The constructor stores the caller's list reference, so items the model adds or removes in
	 * that same list appear on the next notifyDataSetChanged.
	 */
	private List<FeedItem> dataList = new ArrayList<FeedItem>();
	/**
	 * Set anew by every getView call and only meaningful during that call, since rows share this
	 * one field.
	 */
	private ViewHolder mHolder;
	private MyFeedListActivity activity;
	private LayoutInflater inflater;
	/**
	 * A single placeholder instance inflated once and handed back for the empty-list row.
	 */
	private View emptyView;
	
	public MyFeedListAdapter(MyFeedListActivity activity,List<FeedItem> dataList){
		this.activity = activity;
		this.dataList = dataList;
		dip60px = AndroidUtil.dip2px(activity, 60);
		dip125px = AndroidUtil.dip2px(activity, 125);
		dip190px = AndroidUtil.dip2px(activity, 190);
		nomal_view_bg = activity.getResources().getColor(R.color.scan_transparent);
		transport_view_bg = activity.getResources().getColor(R.color.feed_long_content_bg);
		inflater = LayoutInflater.from(activity);
		emptyView = inflater.inflate(R.layout.feed_list_empty_item, null);
	}
	
	/**
	 * Lets the activity update its own state first, then redraws the rows from the current
	 * dataList.
	 */
	public void refreshView(boolean isRefresh) {
		activity.refreshView(isRefresh);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Returns 1 for an empty list so the placeholder row is still drawn.
		if(dataList.size()>0){
			return dataList.size();
		}else{
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		if(dataList.size()>0){			
			return dataList.get(position);
		}else{
			return null;
		}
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
		if (dataList.size() < 1) {
			return -1;
		} else {
			return (dataList.get(position)).getType();
		}
	}

	/**
	 * Only swaps the reference; nothing is redrawn until refreshView or notifyDataSetChanged runs.
	 */
	public void setDataList(List<FeedItem> newDataList){
		this.dataList = newDataList;
	}
	
	/**
	 * Loading more needs no extra step here, because the new items already sit in the shared list.
	 */
	public void loadMoreItems() {
		refreshView(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			mHolder = new ViewHolder();
			// The placeholder gets an empty holder, and the bind step below is skipped for it
			// because dataList is empty.
			if(dataList.size()<1){
				convertView = emptyView;
				convertView.setTag(mHolder);
			}else{
				convertView = inflater.inflate(R.layout.feed_condition_view, null);
				mHolder.totalView = convertView.findViewById(R.id.feed_condition_total_view);
				mHolder.headLayout = (RelativeLayout) convertView.findViewById(R.id.friend_head_view);//头像布局view
				mHolder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.feed_list_big_time);//发布时间
				mHolder.dayTv = (TextView) convertView.findViewById(R.id.feed_list_day_tv);//发布时间日期
				mHolder.mouthTv = (TextView) convertView.findViewById(R.id.feed_list_mouth_tv);//发布时间月份
				mHolder.yearTv = (TextView) convertView.findViewById(R.id.feed_list_year_tv);//发布时间年
				mHolder.nameTv = (TextView) convertView.findViewById(R.id.friend_msg_name);//头像下人名字
				mHolder.transportMsgTv = (LinkTextView) convertView.findViewById(R.id.transport_msg);//转发语句语
				mHolder.firstContentView = (LinearLayout) convertView.findViewById(R.id.transport_msg_layout);//转发语布局
				mHolder.transportView = (LinearLayout) convertView.findViewById(R.id.transport_view_bg);//转发原文布局
				mHolder.contentTv = (LinkTextView) convertView.findViewById(R.id.friend_msg);//内容
				mHolder.imageMuliView = (MeasureGridView) convertView.findViewById(R.id.friend_msg_image_muli);//多图
				mHolder.sendFailureLayout = (LinearLayout) convertView.findViewById(R.id.send_failure_layout);//发送失败布局
				mHolder.locationLayout = (LinearLayout) convertView.findViewById(R.id.location_str_layout);//地址布局
				mHolder.locationTv = (TextView) convertView.findViewById(R.id.location_str_tv);//地址名称
				// The date block stands for the time, and these rows have no praise or comment bar.
				((View) convertView.findViewById(R.id.feed_time_tv).getParent()).setVisibility(View.GONE);
				
				// Each of the four sections below is indented to 60dp from its parent's left edge.
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mHolder.firstContentView.getLayoutParams();
				params.leftMargin = dip60px;
				mHolder.firstContentView.setLayoutParams(params);
				
				android.widget.RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams) mHolder.transportView.getLayoutParams();
				params2.leftMargin = dip60px;
				mHolder.transportView.setLayoutParams(params2);
				
				android.widget.RelativeLayout.LayoutParams params3 = (android.widget.RelativeLayout.LayoutParams) mHolder.sendFailureLayout.getLayoutParams();
				params3.leftMargin = dip60px;
				mHolder.sendFailureLayout.setLayoutParams(params3);
				
				android.widget.RelativeLayout.LayoutParams params4 = (android.widget.RelativeLayout.LayoutParams) mHolder.locationLayout.getLayoutParams();
				params4.leftMargin = dip60px;
				mHolder.locationLayout.setLayoutParams(params4);
				
				// Each row owns its own image grid adapter, kept in the holder, so a recycled row
				// only needs setData instead of a new adapter.
				mHolder.adapter = new FeedImageGridAdapter(activity);
				mHolder.imageMuliView.setAdapter(mHolder.adapter);
				convertView.setTag(mHolder);
			}
		}else{
			// A recycled row already holds its views in the tag, so no findViewById calls are
			// needed.
			mHolder = (ViewHolder)convertView.getTag();
		}
		if(dataList.size()>0){			
			final FeedItem feedItem = dataList.get(position);
			// Every row hides the head and name and shows the large date block instead.
			mHolder.headLayout.setVisibility(View.GONE);//无onwer的feed显示发布时间为大时间，右上那个
			mHolder.timeLayout.setVisibility(View.VISIBLE);
			mHolder.nameTv.setVisibility(View.INVISIBLE);
			// updateTime is read as epoch milliseconds; month and year get the 月 and 年 suffixes,
			// and the year is hidden for posts from the current year.
			Date updateDate = new Date(feedItem.getFeed().updateTime);
			String day = DateUtil.getDay(updateDate);
			mHolder.dayTv.setText(day);
			day = DateUtil.getMonth(updateDate) + "月";
			mHolder.mouthTv.setText(day);
			if(DateUtil.isCurrentYear(feedItem.getFeed().updateTime)){
				mHolder.yearTv.setVisibility(View.GONE);
			}else{
				mHolder.yearTv.setVisibility(View.VISIBLE);
				day = DateUtil.getYear(updateDate) + "年";
				mHolder.yearTv.setText(day);
			}
			
			// Recycled rows may still be set to one ellipsized line from an earlier long post, so
			// both texts are reset before the checks below.
			mHolder.contentTv.setSingleLine(false);
			mHolder.contentTv.setEllipsize(null);
			mHolder.transportMsgTv.setSingleLine(false);
			mHolder.transportMsgTv.setEllipsize(null);
			// The hidden activity TextView measures the content's line count without touching the
			// visible row.
			activity.testTextView.setText(feedItem.getContent());
			// isLongContent is only ever set from false to true, so a post once marked long stays
			// long on later binds.
			if (!feedItem.isLongContent) {
				feedItem.isLongContent = activity.testTextView.getLineCount() > MAX_CONTENT_LINE;
			}
			// Type 0 hides the upper message layout; its content box gets the shaded, padded
			// background only when the text is long.
			if (feedItem.getType() == 0) {
				mHolder.firstContentView.setVisibility(View.GONE);
				if (!feedItem.isLongContent) {
					mHolder.transportView.setBackgroundColor(nomal_view_bg);
					mHolder.transportView.setPadding(0,0,0,0);
				} else {
					mHolder.transportView.setBackgroundColor(transport_view_bg);
					mHolder.contentTv.setSingleLine(true);
					mHolder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
					mHolder.transportView.setPadding(10,10,10,10);
				}
			} else {
				// Other types show both boxes: the upper one holds contentSs or, when that is
				// empty, the chat_item_repost string, and is shaded only when contentSs runs past
				// five lines; the lower box is always shaded.
				if (feedItem.isLongContent) {
					mHolder.contentTv.setSingleLine(true);
					mHolder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
				}
				mHolder.firstContentView.setVisibility(View.VISIBLE);
				if (feedItem.contentSs.length() > 0) {
					activity.testTextView.setText(feedItem.contentSs);
					int line = activity.testTextView.getLineCount();
					if (line > MAX_CONTENT_LINE) {
						mHolder.firstContentView.setBackgroundColor(transport_view_bg);
						mHolder.transportMsgTv.setSingleLine(true);
						mHolder.transportMsgTv.setEllipsize(TextUtils.TruncateAt.END);
						mHolder.firstContentView.setPadding(10,10,10,10);
					} else {
						mHolder.firstContentView.setBackgroundColor(nomal_view_bg);
						mHolder.firstContentView.setPadding(0,0,0,0);
					}
					mHolder.transportMsgTv.setText(feedItem.contentSs);
				} else {
					mHolder.firstContentView.setBackgroundColor(nomal_view_bg);
					mHolder.firstContentView.setPadding(0,0,0,0);
					mHolder.transportMsgTv.setText(R.string.chat_item_repost);
				}
				mHolder.transportView.setBackgroundColor(transport_view_bg);
				mHolder.transportView.setPadding(10,10,10,10);
			}

			// Empty or null content hides the text view, so no blank line is left in the row.
			SpannableString content = feedItem.getContent();
			if (content != null && content.length() >= 1) {
				mHolder.contentTv.setVisibility(View.VISIBLE);
				mHolder.contentTv.setText(content);
			} else {
				mHolder.contentTv.setVisibility(View.GONE);
			}
			
			if(feedItem.getFeedAttachs().size()==0){
				mHolder.imageMuliView.setVisibility(View.GONE);
			}else{
				mHolder.imageMuliView.setVisibility(View.VISIBLE);
				mHolder.adapter.setData(feedItem.getFeedAttachs(), feedItem.getSourcePersonId());
				// Grid shape follows the number of images: 1 gives 1 column at 60dp, 2 or 4 give 2
				// columns at 125dp (a 2x2 block for 4), and 3 or 5 and more give 3 columns at
				// 190dp.
				if(feedItem.getFeedAttachs().size()==4||feedItem.getFeedAttachs().size()==2 || feedItem.getFeedAttachs().size() == 1){
					if(feedItem.getFeedAttachs().size()==2||feedItem.getFeedAttachs().size()==4){
						mHolder.imageMuliView.setImageNumColumns(2);
						ViewGroup.LayoutParams params = mHolder.imageMuliView.getLayoutParams();
						params.height = ViewGroup.LayoutParams.MATCH_PARENT;
						params.width = dip125px;
						mHolder.imageMuliView.setLayoutParams(params);
					}else{
						mHolder.imageMuliView.setImageNumColumns(1);
						ViewGroup.LayoutParams params = mHolder.imageMuliView.getLayoutParams();
						params.height = ViewGroup.LayoutParams.MATCH_PARENT;
						params.width = dip60px;
						mHolder.imageMuliView.setLayoutParams(params);
					}
				}else{
					mHolder.imageMuliView.setImageNumColumns(3);
					ViewGroup.LayoutParams params = mHolder.imageMuliView.getLayoutParams();
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = dip190px;
					mHolder.imageMuliView.setLayoutParams(params);
				}
				// Called after the width change so the grid redraws with the new attachments.
				mHolder.adapter.notifyDataSetChanged();
			}
			if(feedItem.getIsLocateion()){
				mHolder.locationLayout.setVisibility(View.VISIBLE);
				mHolder.locationTv.setText(feedItem.getFeed().locationStr);
			}else{
				mHolder.locationLayout.setVisibility(View.GONE);
			}
			// state 3: sending failed
			if(feedItem.getFeed().state == 3){
				mHolder.sendFailureLayout.setVisibility(View.VISIBLE);
			}else{
				mHolder.sendFailureLayout.setVisibility(View.GONE);
			}
			// For forwarded posts, a long press on the lower box copies the source feed's text,
			// while the upper box copies the post's own text; other posts copy their own text from
			// the lower box.
			if(feedItem.getFeed().isForward()){
				FeedContentLongClickListener clickListener = new FeedContentLongClickListener(feedItem, true);
				mHolder.transportView.setOnLongClickListener(clickListener);
				mHolder.contentTv.setOnLongClickListener(clickListener);
				
				clickListener = new FeedContentLongClickListener(feedItem, false);
				mHolder.firstContentView.setOnLongClickListener(clickListener);
				mHolder.transportMsgTv.setOnLongClickListener(clickListener);
			}else{
				FeedContentLongClickListener clickListener = new FeedContentLongClickListener(feedItem, false);
				mHolder.transportView.setOnLongClickListener(clickListener);
				mHolder.contentTv.setOnLongClickListener(clickListener);
			}
			
			// One listener serves five views and tells them apart by view id in onClick.
			BtnOnClickListener clickListener = new BtnOnClickListener(feedItem);
			mHolder.totalView.setOnClickListener(clickListener);
			mHolder.firstContentView.setOnClickListener(clickListener);
			mHolder.sendFailureLayout.setOnClickListener(clickListener);
			mHolder.transportView.setOnClickListener(clickListener);
			mHolder.locationLayout.setOnClickListener(clickListener);
			
			// The chosen attachment list goes through GlobalData for the gallery screen, which
			// opens at the tapped position.
			mHolder.imageMuliView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					GlobalData.galleryImageData = feedItem.getFeedAttachs();
					GalleryImageActivity.startGalleryImageActivity(activity, 0, position, feedItem.getSourcePersonId(), true,true);
				}
			});
		}
		return convertView;
	}


	/**
	 * Holds the row's FeedItem so a tap acts on the post it was bound with, even after the row is
	 * recycled.
	 */
	private class BtnOnClickListener implements View.OnClickListener{
		private FeedItem feeditem;
		
		public BtnOnClickListener(FeedItem feeditem){
			this.feeditem = feeditem;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the detail of the post itself for type 0, otherwise of its source feed. State
			// 0 opens the detail and state 1 shows a not-exist toast; other states do nothing.
			case R.id.transport_view_bg:
				if(feeditem.getType()==0){
					if(feeditem.getFeed().state==0){
						Intent in = new Intent(activity, FeedDetailActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						in.putExtra("feedId", feeditem.getId());
						activity.startActivity(in);
					}else if(feeditem.getFeed().state==1){
						AndroidUtil.showShortToast_All(activity, R.string.feed_not_exist);
					}
				}else{
					if(feeditem.getSourceFeed().state==0){
						Intent in = new Intent(activity, FeedDetailActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						in.putExtra("feedId", feeditem.getSourceFeed().feedId);
						activity.startActivity(in);
					}else if(feeditem.getSourceFeed().state==1){
						AndroidUtil.showShortToast_All(activity, R.string.source_feed_not_exist);
					}
				}
				break;
			case R.id.transport_msg_layout:
			// The whole row and the upper message layout both open the post's own detail, and only
			// when its state is 0.
			case R.id.feed_condition_total_view:
				if(feeditem.getFeed().state == 0){
					Intent in = new Intent(activity, FeedDetailActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.putExtra("feedId", feeditem.getId());
					activity.startActivity(in);
				}
				break;
			case R.id.send_failure_layout:
				// The activity performs the resend; the bar is visible only for state 3.
				activity.doResendFeed(feeditem);
				break;
			case R.id.location_str_layout:
				Intent intent = new Intent(activity,LocationActivity.class);
				// Double.parseDouble throws NumberFormatException when a position string is not
				// numeric.
				intent.putExtra("latitude", Double.parseDouble(feeditem.getFeed().xPosition));
				intent.putExtra("lontitude", Double.parseDouble(feeditem.getFeed().yPosition));
				intent.putExtra("locationStr", feeditem.getFeed().locationStr);
				activity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Chooses which text to copy on a long press and hands it to the activity's copy popup,
	 * passing itself as the popup's listener.
	 */
	private class FeedContentLongClickListener implements View.OnLongClickListener, FeedCopyPopwin.IFeedCopyListener {
		private FeedItem item;
		private boolean isForwardText;

		public FeedContentLongClickListener(FeedItem item, boolean isForwardText) {
			this.item = item;
			this.isForwardText = isForwardText;
		}

		@Override
		public boolean onLongClick(View v) {
			String copyContent;
			// When set, copies the source feed's text. Otherwise it copies the post's own text,
			// and a forwarded post with empty text copies the chat_item_repost string instead.
			if (isForwardText) {
				copyContent = item.getSourceFeed().content;
			} else {
				copyContent = item.getFeed().content;
				if (item.getFeed().isForward()) {
					if (copyContent.length() <= 0) {
						copyContent = activity.getString(R.string.chat_item_repost);
					}
				}
			}
			activity.showCopyPopwin(copyContent, this);
			// Returning true consumes the long press, so the click listener on the same view does
			// not fire as well.
			return true;
		}

		@Override
		public void doDissmiss() {
		}
	}
	
	/**
	 * Caches the row's views; the placeholder row's holder leaves every field null.
	 */
	private class ViewHolder{
		public View totalView;
		public RelativeLayout headLayout;
		public LinearLayout locationLayout;
		public TextView locationTv; 
		public TextView nameTv,dayTv,mouthTv,yearTv;
		public RelativeLayout timeLayout;
		public LinkTextView transportMsgTv,contentTv;
		public LinearLayout transportView,firstContentView,sendFailureLayout;
		public MeasureGridView imageMuliView;
		public FeedImageGridAdapter adapter;
	}
}
