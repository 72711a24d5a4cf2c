/*
 * Maps a message's entity type code to the item class that renders its row.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg.item;

import com.ixvitro.bossmailQNew.data.entity.FeedMessage;

public class FeedMsgFactory {

	public static AbsFeedMessageItem createFeedMsgItem(FeedMessage msg) {
		AbsFeedMessageItem item = null;
		// Codes 1, 5 and any code not listed fall back to FeedMsgAnswerItem; 0 and 4 get items
		// that check only the feed, while 2 and 3 get items that also check a comment.
		switch (msg.getEntity().type) {
		case 0:
			item = new FeedMsgFeedAtItem(msg);
			break;
		case 1:
		case 5:
			item = new FeedMsgAnswerItem(msg);
			break;
		case 2:
			item = new FeedMsgCommentAtItem(msg);
			break;
		case 3:
			item = new FeedMsgPraiseItem(msg);
			break;
		case 4:
			item = new FeedMsgForwardItem(msg);
			break;
		default:
			item = new FeedMsgAnswerItem(msg);
			break;
		}
		return item;
	}

}
