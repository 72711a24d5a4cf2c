/*
 * Row content for a mention in a comment: the fixed text "@我" in a single colour, built on first
 * bind and cached in contentSpanString.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg.item;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.data.entity.FeedMessage;

public class FeedMsgCommentAtItem extends AbsFeedMsgCommentItem {

	public FeedMsgCommentAtItem(FeedMessage feedMsg) {
		super(feedMsg);
	}

	@Override
	public void setContentView(TextView contentTv) {
		if (contentSpanString == null) {
			String content = "@我";
			contentSpanString = new SpannableString(content);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1b93db"));
			// The span runs from 0 to the length, 2 here, so every character takes the colour.
			contentSpanString.setSpan(colorSpan, 0, contentSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contentTv.setText(contentSpanString);
	}

}
