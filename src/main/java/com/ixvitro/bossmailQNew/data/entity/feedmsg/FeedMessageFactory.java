/*
 * Builds a display message for one feed notification by loading its feed and the feed's
 * attachments, then picking a message kind from the entity's type. For comment kinds it also loads
 * the referenced comment. A missing feed or a missing comment makes the result null.
 */
package com.ixvitro.bossmailQNew.data.entity.feedmsg;

import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.data.entity.FeedCommentMessage;
import com.ixvitro.bossmailQNew.data.entity.FeedMessage;
import com.ixvitro.bossmailQNew.data.entity.FeedMessageEntity;
import com.ixvitro.bossmailQNew.data.entity.FeedNoCommentMessage;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDB;

public class FeedMessageFactory {
	
	public static FeedMessage createFeedMessage(FeedMessageEntity feedMessageEntity,
			FeedDB feedDB,
			FeedCommentDB feedCommentDB,
			FeedAttachDB feedAttachDB) {
		Feed feed = feedDB.getFeedbyId(feedMessageEntity.feedId);
		if (feed == null) {
			return null;
		}
		// Attachments are set on the feed before it is wrapped, so both message kinds carry them.
		feed.setAttachList(feedAttachDB.getFeedAttachsbyId(feed.feedId));		
		FeedMessage msg;
		// types 0 and 4 carry no comment
		if (feedMessageEntity.type == FeedMessageEntity.TYPE_PUBLISH_AT || 
				feedMessageEntity.type == FeedMessageEntity.TYPE_FORWARD) {
			msg = new FeedNoCommentMessage(feedMessageEntity, feed);
		} else {
			msg = new FeedCommentMessage(feedMessageEntity, feed);
			// If this lookup finds nothing, the message built just above is thrown away.
			FeedComment comment = feedCommentDB.findItemByCommentId(feedMessageEntity.feedCommentId);
			if (comment == null) {
				return null;
			}
			((FeedCommentMessage)msg).setFeedComment(comment);
		}
		return msg;
		
	}
}
