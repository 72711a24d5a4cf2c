/*
 * Row content for a forwarded feed: the forward_my_feed string, read through the global context
 * and coloured over its whole length. The span is built on first bind and cached, so the resource
 * is read once per item. Extending the base directly means only the feed's state is checked.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg.item;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedMessage;

public class FeedMsgForwardItem extends AbsFeedMessageItem {

	public FeedMsgForwardItem(FeedMessage feedMsg) {
		super(feedMsg);
	}

	@Override
	public void setContentView(TextView contentTv) {
		if (contentSpanString == null) {
			String content = GlobalData.globalContext.getString(R.string.forward_my_feed);
			contentSpanString = new SpannableString(content);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1b93db"));
			contentSpanString.setSpan(colorSpan, 0, contentSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contentTv.setText(contentSpanString);
	}


}
