/*
 * Drives the feed's publish screen end to end against the stub servers. The test types a caption,
 * hands the @ chooser's result straight to the publish screen through answer(), takes two photos
 * and sends. It then polls the stub's feed store until Alice's post arrives, and checks four
 * things: its text, each uploaded picture's byte length, the mention, and the message Bob
 * receives. Last, it goes back to the timeline to check the shown text.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.PublishFeedMsgActivity;
import com.ixvitro.stub.FeedStore;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** Publishing a post with two pictures and an @. */
public class FeedPublishJobTest extends FeedJobBase {

	@Test
	public void publishAPostWithTwoPicturesAndAMention() throws Exception {
		openFeedTab();
		host.tap("publish_new_feed_btn");
		host.waitFor(PublishFeedMsgActivity.class, 5000);
		host.type("share_content_et", "Two pictures for ");
		// The @ chooser (ChooseChatMemberActivity) cannot open yet; its answer, Bob, is given as it gives it.
		java.util.ArrayList<Long> ats = new java.util.ArrayList<>(java.util.Arrays.asList(BOB));
		// The mention result goes in under the request code TO_CHOOSE_AT_CONTACT, with the chosen
		// ids as an ArrayList<Long> extra named "atIds".
		answer(PublishFeedMsgActivity.TO_CHOOSE_AT_CONTACT, new android.content.Intent().putExtra("atIds", ats));
		takePhoto();
		takePhoto();
		host.tap("common_titlebar_rightBtn");
		host.waitUntil("the post on the server", 20000, () -> !stub.feeds().feedsOf(ALICE).isEmpty());
		FeedStore.Feed f = stub.feeds().feedsOf(ALICE).get(0);
		assertEquals("Two pictures for ", f.content);
		assertEquals(2, f.attaches.size());
		// Each attach entry is read as a pair: a[0] is the id used to look the file up at the
		// stub, and a[1] is the byte length that file must have.
		for (long[] a : f.attaches) {
			assertNotNull("picture " + a[0] + " uploaded", stub.attachments().file(ALICE, a[0]));
			assertEquals(a[1], stub.attachments().file(ALICE, a[0]).length);
		}
		assertArrayEquals(new long[] { 17, BOB }, f.ats.get(0));
		assertEquals(0, stub.feeds().messagesOf(BOB).get(0).type);
		host.waitFor(MainActivity.class, 10000);
		// The timeline row shows the typed caption with the mentioned person's name appended after
		// an @.
		assertEquals("Two pictures for @Bob Li", host.text("friend_msg"));
	}
}
