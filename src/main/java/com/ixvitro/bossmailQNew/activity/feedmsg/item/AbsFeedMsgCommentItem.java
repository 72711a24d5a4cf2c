/*
 * Base for messages tied to a comment; the constructor casts to FeedCommentMessage, so only such
 * messages may be passed in.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg.item;

import com.ixvitro.bossmailQNew.data.entity.FeedCommentMessage;
import com.ixvitro.bossmailQNew.data.entity.FeedMessage;
import com.ixvitro.bossmailQNew.feedDatabase.FeedMessageDB;

public abstract class AbsFeedMsgCommentItem extends AbsFeedMessageItem {

	protected FeedCommentMessage fcMsg;
	
	public AbsFeedMsgCommentItem(FeedMessage feedMsg) {
		super(feedMsg);
		fcMsg = (FeedCommentMessage) feedMsg;
	}

	@Override
	public boolean checkFeedState() {
		if (super.checkFeedState()) {
			if (fcMsg.getFeedComment() != null && fcMsg.getFeedComment().isNormal()) {
				return true;
			} else {
				// A missing or abnormal comment deletes the stored message with no toast, and the
				// method returns false.
				new FeedMessageDB().removeItemById(getId());
			}
		}
		return false;
	}

}
