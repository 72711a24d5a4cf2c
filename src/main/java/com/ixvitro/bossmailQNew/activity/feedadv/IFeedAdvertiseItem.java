/*
 * Contract for an advertisement entry in the feed: an id, plus a binder that fills a recycled feed
 * row.
 */
package com.ixvitro.bossmailQNew.activity.feedadv;

import com.ixvitro.bossmailQNew.activity.feed.FeedCircleAdapter;

public interface IFeedAdvertiseItem
{
	public long getId();

	public void setViewContent(FeedCircleAdapter.FeedCircleViewHolder holder);
}
