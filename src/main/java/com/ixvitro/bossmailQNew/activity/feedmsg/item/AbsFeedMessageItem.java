/*
 * Wraps one FeedMessage for a list row: subclasses fill the main text through setContentView,
 * while this base supplies the sender's name and picture, the time text and a preview of the
 * source feed. Formatted values are cached in fields after first use, so binding the same item
 * again reuses them. checkFeedState returns true while the feed is normal; otherwise it shows a
 * toast, deletes the stored message and returns false.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedMessage;
import com.ixvitro.bossmailQNew.feedDatabase.FeedMessageDB;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;

public abstract class AbsFeedMessageItem {

	protected FeedMessage feedMsg;
	private String sourcePersonName;
	private String timeString;
	protected SpannableString contentSpanString;
	private SpannableString feedContentSpanString;
	private boolean isShowImage;
	
	public AbsFeedMessageItem(FeedMessage feedMsg) {
		this.feedMsg = feedMsg;
	}
	
	public long getId() {
		return feedMsg.getEntity().id;
	}

	public Bitmap getHeadPic(Context context) {
		return feedMsg.getFromPerson().getPersonStateBitmap(context);
	}

	public abstract void setContentView(TextView contentTv);

	public String getPublisherName() {
		return feedMsg.getFromPerson().name;
	}

	public String getTimeString() {
		// Built once per item, so a later change to updateTime is not reflected.
		if (timeString == null) {
			timeString = DateUtil.getFeedUpdateTime(feedMsg.getEntity().updateTime);
		}
		return timeString;
	}

	public boolean checkFeedState() {
		if (feedMsg.getFeed().isNormal()) {
			return true;
		} else {
			AndroidUtil.showShortToast(GlobalData.globalContext, R.string.this_feed_has_been_delete);
			new FeedMessageDB().removeItemById(getId());
			return false;
		}
	}

	public void setSourceContent(ImageView imageView, TextView contentTv, TextView moreContentTv) {
		Feed feed = feedMsg.getFeed();
		if (feed != null) {
			// With at least one attachment, only the first attachment's small bitmap is shown and
			// the text is hidden; otherwise only the text shows. A null feed leaves the views and
			// isShowImage as they were.
			contentTv.setMaxLines(4);
			moreContentTv.setVisibility(View.GONE);
			if (feed.getAttachList().size() > 0) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(feed.getAttachList().get(0).getSmallBitmap(feed.personId));
				contentTv.setVisibility(View.GONE);
				isShowImage = true;
			} else {
				imageView.setVisibility(View.GONE);
				contentTv.setVisibility(View.VISIBLE);
				if (feedContentSpanString == null) {
					// The line height at the first call is baked into the cached span.
					feedContentSpanString = feed.getContent(contentTv.getLineHeight());
				}
				contentTv.setText(feedContentSpanString);
				isShowImage = false;
			}
		}
	}

	public FeedMessage getFeedMsg() {
		return feedMsg;
	}

	public boolean isShowImage() {
		return isShowImage;
	}

}
