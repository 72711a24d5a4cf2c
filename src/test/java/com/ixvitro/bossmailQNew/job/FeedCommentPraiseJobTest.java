package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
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

		// undoing the praise, once the app holds the server's id for it (a user's second tap
		// comes later than the praise's answer)
		host.waitUntil("the praise's id in the app", 10000, () -> {
			FeedComment c = new FeedCommentDB().isExistPraise(f.id, ALICE);
			return c != null && c.commentId > 0;
		});
		host.tap("feed_praise_layout");
		host.waitUntil("the praise undone on the server", 10000, () -> find(f, ALICE, 1) == null);
		assertEquals(Arrays.asList(1), messageTypes(BOB));
	}
}
