/*
 * Shows the comment's own text as the row content, or a fixed deleted-comment string when the
 * comment is missing or not normal.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg.item;

import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.FeedMessage;

public class FeedMsgAnswerItem extends AbsFeedMsgCommentItem {

	public FeedMsgAnswerItem(FeedMessage feedMsg) {
		super(feedMsg);
	}

	@Override
	public void setContentView(TextView contentTv) {
		if (fcMsg.getFeedComment() != null && fcMsg.getFeedComment().isNormal()) {
			if (contentSpanString == null) {
				// Built once with the current line height and reused on later binds.
				contentSpanString = fcMsg.getFeedComment().getContent(contentTv.getLineHeight());
			}
			contentTv.setText(contentSpanString);
		} else {
			contentTv.setText(R.string.this_comment_id_deleted);
		}
	}

}
