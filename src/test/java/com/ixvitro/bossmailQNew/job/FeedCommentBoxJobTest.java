package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.stub.FeedStore;
import org.junit.Test;

/** The feed's comment box: hidden until a post's comment row is tapped, so the first tap opens it and Send comments on that post. */
public class FeedCommentBoxJobTest extends FeedJobBase {

	@Test
	public void theFirstTapOnACommentRowOpensTheBox() throws Exception {
		openFeedTab();
		FeedStore.Feed f = bobPosts("Coffee at four");
		refreshUntilShown("Coffee at four");
		assertNull("no Send before a comment row is tapped", host.find("sendCommentbtn"));
		assertNull("no face panel", host.find("faceVp"));
		host.tap("feed_comment_layout");
		assertNotNull("the first tap opens the box", host.find("commentedit"));
		host.type("commentedit", "On my way");
		host.tap("sendCommentbtn");
		host.waitUntil("the comment on bob's post", 10000, () -> find(f, ALICE, 0) != null);
		assertEquals("On my way", find(f, ALICE, 0).content);
		assertNull("the box closes with the comment sent", host.find("sendCommentbtn"));
	}
}
