package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.stub.FeedStore;
import java.util.Arrays;
import org.junit.Test;

/** Comment and praise a post, and undo the praise. */
public class FeedCommentPraiseJobTest extends FeedJobBase {

	@Test
	public void commentPraiseAndUndoThePraise() throws Exception {
		openFeedTab();
		FeedStore.Feed f = bobPosts("Lunch at noon");
		refreshUntilShown("Lunch at noon");
		host.tap("feed_praise_layout");
		host.tap("feed_comment_layout");
		host.type("commentedit", "Count me in");
		host.tap("sendCommentbtn");
		host.waitUntil("praise and comment on the server", 10000,
				() -> find(f, ALICE, 1) != null && find(f, ALICE, 0) != null);
		assertEquals("Count me in", find(f, ALICE, 0).content);
		assertEquals(Arrays.asList(3, 1), messageTypes(BOB));

		// undoing the praise
		host.tap("feed_praise_layout");
		host.waitUntil("the praise undone on the server", 10000, () -> find(f, ALICE, 1) == null);
		assertEquals(Arrays.asList(1), messageTypes(BOB));
	}
}
