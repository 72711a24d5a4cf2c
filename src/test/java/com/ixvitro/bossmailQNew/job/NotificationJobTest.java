/*
 * Checks that a chat message arriving while the app is in the background posts a notification that
 * names the sender and quotes the text. It also checks that the notification's intent, opened
 * after the session is gone, starts a ChatActivity that finishes at once. Robolectric's shadow
 * NotificationManager records the posted notifications, and the shadow PendingIntent gives back
 * the intent it was made from.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job of the new-message notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class NotificationJobTest {
	private static final String ALICE = "alice@stub.example";
	private static final String BOB = "bob@stub.example";
	private static final String CAROL = "carol@stub.example";

	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private int rows() {
		ListView list = (ListView) host.find("conversation_list");
		// The adapter's item count is used rather than the list's children, so rows scrolled out
		// of view count too; when no list is found the result is 0.
		return list == null ? 0 : list.getAdapter().getCount(); // an empty list is hidden
	}

	@Test
	public void aMessageArrivingWhileTheAppIsNotOnTopIsNotified() {
		host.logIn(ALICE, "alice123");
		stub.chat().sendText(BOB, ALICE, "hello");
		// Bob's first message has up to 20 s to show up as a conversation row.
		host.waitUntil("bob's conversation", 20000, () -> rows() > 0);
		host.tap("converContentLayout"); // bob's chat, then back to the list
		host.waitFor(ChatActivity.class, 5000);
		host.back();
		// home() takes the app off the top before bob's second message arrives.
		host.home();
		stub.chat().sendText(BOB, ALICE, "are you there?");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		host.waitUntil("a notification", 20000, () -> !shadowOf(nm).getAllNotifications().isEmpty());
		// The first recorded notification is checked: its title must start with the sender's name
		// and its text must contain the second message.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(shadowOf(n).getContentTitle().toString().startsWith("Bob Li"));
		assertTrue(shadowOf(n).getContentText().toString().contains("are you there?"));

		// the system ended the app; its notification, tapped, opens the chat in a new process, which
		// closes for the start screen and its login
		GlobalData.currentAccount = null;
		// The intent saved in the notification's content PendingIntent builds the ChatActivity,
		// which must already be finishing after create().
		assertTrue(Robolectric.buildActivity(ChatActivity.class, shadowOf(n.contentIntent).getSavedIntent())
				.create().get().isFinishing());
	}
}
