/*
 * Checks a post's detail screen, built from data that the stub feed server holds. Both tests log
 * in through FeedJobBase, have Bob publish a one-picture post, refresh the feed until it shows and
 * open the detail screen. The first test also has Carol comment and praise, then checks each
 * field. The second opens the comment box's face panel and turns its pages before tapping the
 * picture, then checks that the gallery opens on that single picture.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import com.ixvitro.bossmailQNew.activity.FeedDetailActivity;
import com.ixvitro.bossmailQNew.activity.GalleryImageActivity;
import com.ixvitro.stub.FeedStore;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** A post's detail screen: its text, author, picture, praises and comments. */
public class FeedDetailJobTest extends FeedJobBase {

	/**
	 * Carol's person id on the stub servers, beside ALICE and BOB in the base class.
	 */
	static final long CAROL = 1003;

	@Test
	public void openAPostsDetail() throws Exception {
		openFeedTab();
		FeedStore.Feed f = bobPosts("Team photo");
		stub.feeds().commentAs(CAROL, f.id, "Great shot");
		stub.feeds().praiseAs(CAROL, f.id);
		refreshUntilShown("Team photo");
		host.tap("friend_msg_layout");
		host.waitFor(FeedDetailActivity.class, 5000);
		// The comment and praise come from the stub, so fields are read only once the comment row
		// exists, with up to 10 seconds allowed.
		host.waitUntil("the comment shown", 10000, () -> host.find("feed_detail_comment_content_tv") != null);
		assertEquals("Bob Li", host.text("feed_detail_msg_name"));
		assertEquals("Team photo", host.text("feed_detail_msg"));
		assertEquals("Great shot", host.text("feed_detail_comment_content_tv"));
		assertEquals("Carol Wang", host.text("feed_detail_comment_name_tv"));
		// Exactly one praise person: Carol, whose praise is the only one given.
		assertEquals(1, ((GridView) host.find("feed_detail_praise_persons_gv")).getAdapter().getCount());
		assertEquals(View.VISIBLE, host.find("feed_detail_msg_image_single").getVisibility());
	}

	@Test
	@Config(instrumentedPackages = "feeddetail.app2")
	public void itsPictureOpensAfterFacePagesWereTurned() throws Exception {
		openFeedTab();
		bobPosts("Team photo");
		refreshUntilShown("Team photo");
		host.tap("friend_msg_layout");
		host.waitFor(FeedDetailActivity.class, 5000);
		host.waitUntil("the picture shown", 10000, () -> host.find("feed_detail_msg_image_single") != null);
		// Opens the comment box, then its face panel, so the swipe can turn face pages before the
		// picture is tapped.
		host.tap("feed_detail_comment");
		host.tap("toChooseFaceBtn");
		host.pump(500);
		host.swipe("feedFaceVp");
		host.tap("feed_detail_msg_image_single");
		host.waitFor(GalleryImageActivity.class, 5000);
		host.pump(500);
		// "1/1" means the gallery opened on the first of one picture, matching the post's single
		// attachment.
		assertEquals("1/1", host.text("pageTv"));
	}
}
