package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.stub.FeedStore;
import java.util.List;
import org.junit.Test;

/** Feed timeline: a colleague's new post shows with its picture. */
public class FeedTimelineJobTest extends FeedJobBase {

	@Test
	public void timelineShowsAColleaguesNewPostWithItsPicture() throws Exception {
		openFeedTab();
		FeedStore.Feed f = bobPosts("Hello from Bob");
		refreshUntilShown("Hello from Bob");
		assertEquals("Bob Li", host.text("friend_msg_name"));
		// its picture comes from the attachment server
		host.waitUntil("the picture downloaded", 10000, () -> {
			List<com.ixvitro.bossmailQNew.data.entity.FeedAttach> l = new com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB()
					.getFeedAttachsbyId(f.id);
			return l.size() == 1 && l.get(0).smallPicPath != null
					&& new java.io.File(l.get(0).smallPicPath).length() == f.attaches.get(0)[1];
		});
	}
}
