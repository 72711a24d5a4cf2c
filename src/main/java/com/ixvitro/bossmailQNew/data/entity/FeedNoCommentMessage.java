/*
 * A feed message that loads no comment; it only passes the entity and feed to FeedMessage.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**
 * 删除说说，评论的消息
 */
public class FeedNoCommentMessage extends FeedMessage {


	public FeedNoCommentMessage(FeedMessageEntity entity, Feed feed) {
		super(entity, feed);
	}

}
