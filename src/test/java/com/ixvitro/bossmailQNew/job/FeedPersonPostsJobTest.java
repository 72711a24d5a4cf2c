/*
 * Checks the per-person post list opened in two ways. Opened from a post author's head, it lists
 * only that colleague's posts, newest first. Opened from the feed header, it lists only Alice's.
 * Alice's post and two of Bob's are published at the stub first, so each list has to leave out the
 * other person's posts.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.MyFeedListActivity;
import java.util.Arrays;
import org.junit.Test;

/** A colleague's posts from the head of his post, then my own posts from the feed header. */
public class FeedPersonPostsJobTest extends FeedJobBase {

	@Test
	public void aColleaguesPostsThenMine() throws Exception {
		openFeedTab();
		// Published straight at the stub, not through the app, so it can show up only when the app
		// loads it.
		stub.feeds().publishAs(ALICE, "Alice was here", new long[0][], new long[0][]);
		bobPosts("Bob first");
		host.pump(1100);
		bobPosts("Bob second");
		refreshUntilShown("Bob second");
		// The first head found belongs to the top post, "Bob second", so this opens Bob's list.
		host.tap("friend_head");
		host.waitFor(MyFeedListActivity.class, 5000);
		host.waitUntil("Bob's posts", 10000, () -> posts().size() == 2);
		assertEquals(Arrays.asList("Bob second", "Bob first"), posts());
		assertEquals("Bob Li", host.text("feed_circle_titlebar_titleTv"));

		host.back();
		host.waitFor(MainActivity.class, 5000);
		host.tap("friend_circle_header_icon");
		host.waitFor(MyFeedListActivity.class, 5000);
		// Alice's list must hold just her one post, none of Bob's two.
		host.waitUntil("my posts", 10000, () -> posts().equals(Arrays.asList("Alice was here")));
	}
}
