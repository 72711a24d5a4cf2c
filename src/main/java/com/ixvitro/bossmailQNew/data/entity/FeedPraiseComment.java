/*
 * Marks a like; adds nothing to FeedComment but its own serial version id.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**
 * 点赞
 */
public class FeedPraiseComment extends FeedComment {

	private static final long serialVersionUID = 3000241153593622516L;

}
