/*
 * Uses Robolectric's shadow of the ConnectivityManager to clear the active network just before
 * sending, so the post fails: the failure bar shows and the stub holds no feed. The saved network
 * info is then put back and the timeline refreshed, and the bar must still be there. Tapping the
 * bar resends, and the stub receives the post. The post is then deleted through its delete button
 * and the confirm dialog. The test waits for the stored feed's state to change and for the text to
 * leave the timeline.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.PublishFeedMsgActivity;
import com.ixvitro.stub.FeedStore;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A post made without network fails and stays through a refresh; sent again from its failure bar, then deleted. */
public class FeedResendDeleteJobTest extends FeedJobBase {

	@Test
	public void resendAFailedPostThenDeleteIt() throws Exception {
		openFeedTab();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept before it is cleared, so the same NetworkInfo can be restored
		// before the resend.
		NetworkInfo network = cm.getActiveNetworkInfo();
		host.tap("publish_new_feed_btn");
		host.waitFor(PublishFeedMsgActivity.class, 5000);
		host.type("share_content_et", "Sent twice");
		shadowOf(cm).setActiveNetworkInfo(null); // the phone loses its network
		host.tap("common_titlebar_rightBtn");
		host.waitFor(MainActivity.class, 10000);
		host.waitUntil("the failure bar", 5000, () -> host.find("send_failure_layout") != null);
		assertEquals("Sent twice", host.text("friend_msg"));
		// The stub must hold nothing for Alice at this point, which shows the failure happened
		// before any request reached it.
		assertTrue(stub.feeds().feedsOf(ALICE).isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		host.tap("feed_circle_titlebar_titleTv"); // a refresh keeps the unsent post
		host.pump(3000);
		assertNotNull(host.find("send_failure_layout"));
		host.tap("send_failure_layout");
		host.waitUntil("the post on the server", 10000, () -> !stub.feeds().feedsOf(ALICE).isEmpty());
		FeedStore.Feed f = stub.feeds().feedsOf(ALICE).get(0);
		assertEquals("Sent twice", f.content);
		host.waitUntil("the failure bar gone", 5000, () -> host.find("send_failure_layout") == null);

		// Lets just over a second of clock time pass after the resend before the delete is tapped.
		host.pump(1100);
		host.tap("feed_del_btn");
		host.tap("customDialogConfirmBtn");
		// The wait reads state on the Feed taken from the stub earlier, and expects it to become 1
		// once the delete reaches the server.
		host.waitUntil("the post deleted on the server", 10000, () -> f.state == 1);
		// The wait also passes when no friend_msg view remains, so an emptied timeline counts as
		// the post being gone.
		host.waitUntil("the post gone from the timeline", 5000,
				() -> host.find("friend_msg") == null || !host.text("friend_msg").equals("Sent twice"));
	}
}
