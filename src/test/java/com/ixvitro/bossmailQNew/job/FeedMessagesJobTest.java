package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.PublishFeedMsgActivity;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import java.util.Arrays;
import org.junit.Test;

/** Feed messages about my post count as unread on the feed tab. */
public class FeedMessagesJobTest extends FeedJobBase {

	@Test
	public void feedMessagesAboutMyPostCountAsUnreadOnTheFeedTab() throws Exception {
		openFeedTab();
		host.tap("publish_new_feed_btn");
		host.waitFor(PublishFeedMsgActivity.class, 5000);
		host.type("share_content_et", "Any news?");
		host.tap("common_titlebar_rightBtn");
		host.waitFor(MainActivity.class, 10000);
		host.waitUntil("the post on the server", 10000, () -> !stub.feeds().feedsOf(ALICE).isEmpty());
		long id = stub.feeds().feedsOf(ALICE).get(0).id;
		assertFalse(markShown());

		stub.feeds().commentAs(BOB, id, "Yes, big news");
		host.pump(1500); // the app's request ids count seconds: one notice a second
		long praise = stub.feeds().praiseAs(BOB, id);
		host.waitUntil("two unread feed messages", 20000, () -> FeedCache.getInstance().getAllMyUnreadCount() == 2);
		host.waitUntil("the feed tab's mark", 15000, this::markShown);

		// Bob takes his praise back: its message leaves Alice's unread ones
		stub.feeds().cancelAs(BOB, praise);
		host.waitUntil("one unread feed message", 20000, () -> FeedCache.getInstance().getAllMyUnreadCount() == 1);
		assertEquals(Arrays.asList(1), messageTypes(ALICE));

		// and praises again: the new praise's message counts as unread once more
		host.pump(1500);
		stub.feeds().praiseAs(BOB, id);
		host.waitUntil("the new praise's message", 20000, () -> FeedCache.getInstance().getAllMyUnreadCount() == 2);
	}

	/** The mark on the feed tab (the bar itself may be scrolled away by the feed list). */
	private boolean markShown() {
		return host.top().findViewById(com.ixvitro.bossmailQNew.R.id.message_notice3).getVisibility() == android.view.View.VISIBLE;
	}
}
