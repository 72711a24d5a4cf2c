package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.activity.FeedDetailActivity;
import com.ixvitro.stub.FeedStore;
import java.util.Arrays;
import org.junit.Test;

/** Reposting a colleague's post inside the circle from its detail screen; his deletion of it shows. */
public class FeedRepostJobTest extends FeedJobBase {

	@Test
	public void repostAColleaguesPost() throws Exception {
		openFeedTab();
		FeedStore.Feed f = bobPosts("New office plan");
		refreshUntilShown("New office plan");
		host.tap("friend_msg_layout");
		host.waitFor(FeedDetailActivity.class, 5000);
		host.tap("feed_detail_transport");
		host.type("commentedit", "Worth a read");
		host.tap("sendCommentbtn");
		host.waitUntil("the repost on the server", 10000, () -> !stub.feeds().feedsOf(ALICE).isEmpty());
		FeedStore.Feed r = stub.feeds().feedsOf(ALICE).get(0);
		assertEquals(f.id, r.sourceFeedId);
		assertEquals(BOB, r.sourcePersonId);
		assertEquals("Worth a read", r.content);
		assertEquals(Arrays.asList(4), messageTypes(BOB));
		host.back();
		host.waitUntil("the repost on the timeline", 5000, () -> posts().contains("Worth a read"));
		assertTrue(posts().contains("New office plan"));

		// Bob deletes his post: it leaves Alice's timeline when she refreshes it
		stub.feeds().deleteAs(BOB, f.id);
		host.waitUntil("Bob's post gone", 20000, () -> {
			host.tap("feed_circle_titlebar_titleTv");
			host.pump(1500);
			return !posts().contains("New office plan");
		});
	}
}
