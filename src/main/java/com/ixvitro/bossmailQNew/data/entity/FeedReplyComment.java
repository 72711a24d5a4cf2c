/*
 * Marks a reply to a comment; extends FeedCommonComment without new fields.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**
 * 回复评论
 */
public class FeedReplyComment  extends FeedCommonComment {

	private static final long serialVersionUID = -4071297008200064106L;
	
}
