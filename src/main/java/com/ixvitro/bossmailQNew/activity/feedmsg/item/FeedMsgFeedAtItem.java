/*
 * Row content for a mention in a feed itself: the same fixed "@我" text and whole-length colour
 * span as the comment mention item. Because it extends the base directly, its state check looks
 * only at the feed.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg.item;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.data.entity.FeedMessage;

public class FeedMsgFeedAtItem extends AbsFeedMessageItem {

	public FeedMsgFeedAtItem(FeedMessage feedMsg) {
		super(feedMsg);
	}

	@Override
	public void setContentView(TextView contentTv) {
		if (contentSpanString == null) {
			String content = "@我";
			contentSpanString = new SpannableString(content);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1b93db"));
			contentSpanString.setSpan(colorSpan, 0, contentSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contentTv.setText(contentSpanString);
	}

}
