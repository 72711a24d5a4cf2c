/*
 * Sets up, through the stub, a post by Bob and a comment on it by Carol. The test refreshes
 * Alice's timeline until the post shows, opens its detail screen and replies to Carol's comment.
 * It then waits for Alice's reply at the stub and checks that it points at Carol and at her
 * comment's id. It also checks that Carol gets exactly one message and that the screen names her.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.activity.FeedDetailActivity;
import com.ixvitro.stub.FeedStore;
import java.util.Arrays;
import org.junit.Test;

/** Replying to a colleague's comment on a post's detail screen. */
public class FeedReplyJobTest extends FeedJobBase {

	static final long CAROL = 1003;

	@Test
	public void replyToAComment() throws Exception {
		openFeedTab();
		FeedStore.Feed f = bobPosts("Who brings cake?");
		// commentAs returns the new comment's id, kept so the reply's replyCommentId can be
		// matched against it.
		long carols = stub.feeds().commentAs(CAROL, f.id, "Not me");
		refreshUntilShown("Who brings cake?");
		host.tap("friend_msg_layout");
		host.waitFor(FeedDetailActivity.class, 5000);
		host.waitUntil("the comment shown", 10000, () -> host.find("feed_detail_comment_content_tv") != null);
		// a tap on the comment row, beside the text
		host.tap("feed_detail_comment_time_tv");
		host.type("commentedit", "I will");
		host.tap("sendCommentbtn");
		// Polls find on the stub's copy of the post until a comment by Alice appears, for up to
		// ten seconds.
		host.waitUntil("the reply on the server", 10000, () -> find(f, ALICE, 0) != null);
		FeedStore.Comment reply = find(f, ALICE, 0);
		assertEquals("I will", reply.content);
		assertEquals(CAROL, reply.replyId);
		assertEquals(carols, reply.replyCommentId);
		// Carol's message types must be exactly a one-element list holding 5, so the reply
		// notifies her once.
		assertEquals(Arrays.asList(5), messageTypes(CAROL));
		host.waitUntil("the reply shown to Carol's name", 5000,
				() -> "Carol Wang".equals(host.text("feed_detail_comment_reply_nam_tv")));
	}
}
