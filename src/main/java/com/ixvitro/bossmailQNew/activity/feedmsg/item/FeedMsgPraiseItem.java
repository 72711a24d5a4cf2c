/*
 * Row content for a praise: the praise_me string with its first character drawn as the skin's
 * praise icon and the remaining characters coloured. Because it extends the comment base, the
 * praised comment must also exist and be normal for checkFeedState to pass.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg.item;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedMessage;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class FeedMsgPraiseItem extends AbsFeedMsgCommentItem {

	public FeedMsgPraiseItem(FeedMessage feedMsg) {
		super(feedMsg);
	}

	@Override
	public void setContentView(TextView contentTv) {
		if (contentSpanString == null) {
			String content = GlobalData.globalContext.getString(R.string.praise_me);
			contentSpanString = new SpannableString(content);
			// The ImageSpan over 0 to 1 replaces the first character with the icon, so praise_me
			// needs at least one character or setSpan throws.
			ImageSpan imgSpan = new ImageSpan(GlobalData.globalContext, SkinManager.getInstance().getiSkin().getFeedCommentPraiseIconIv());
			contentSpanString.setSpan(imgSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1b93db"));
			// Colour starts at index 1 so it covers only the text after the icon.
			contentSpanString.setSpan(colorSpan, 1, contentSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contentTv.setText(contentSpanString);
	}

}
