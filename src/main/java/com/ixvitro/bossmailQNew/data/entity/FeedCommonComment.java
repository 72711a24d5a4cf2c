/*
 * Marks an ordinary comment; adds no fields or behaviour to FeedComment.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**
 * 普通的评论
 */
public class FeedCommonComment extends FeedComment {

	private static final long serialVersionUID = 1678193284147254738L;

}
