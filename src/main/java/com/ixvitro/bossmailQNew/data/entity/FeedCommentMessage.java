/*
 * A feed message that points at a comment. The comment is loaded from FeedCommentDB by
 * entity.feedCommentId on the first getFeedComment call and kept until setFeedComment replaces it.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;

public class FeedCommentMessage extends FeedMessage {

    private FeedComment feedComment;

    public FeedCommentMessage(FeedMessageEntity entity, Feed feed) {
        super(entity, feed);
    }

    public FeedComment getFeedComment() {
        // When the database lookup gives null, the field stays null, so the next call queries
        // again.
        if (feedComment == null) {
            FeedCommentDB feedCommentDB = new FeedCommentDB();
            this.feedComment = feedCommentDB.findItemById(entity.feedCommentId);
        }
        return feedComment;
    }

    public void setFeedComment(FeedComment feedComment) {
        this.feedComment = feedComment;
    }
}
