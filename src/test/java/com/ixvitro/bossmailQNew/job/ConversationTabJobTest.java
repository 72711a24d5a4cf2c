/*
 * Checks that the conversation tab catches up on chats that arrived while another tab was in
 * front. The test switches to the More tab, has the stub send a message and waits for the badge
 * count. It then switches back and checks the list, and repeats this with a second sender before
 * opening the newest row. badge() returns an empty string when the badge view cannot be found, so
 * polling it while the badge is hidden just keeps waiting.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The conversation tab shown again after another tab: it lists the chats that came meanwhile, and a row opens its own chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ConversationTabJobTest {
	private static final String ALICE = "alice@stub.example";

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

	@Test
	public void chatsArrivingOnAnotherTabShowWhenTheConversationTabIsShownAgain() {
		host.logIn(ALICE, "alice123");
		host.tap("mainTabMore");
		stub.chat().sendText("bob@stub.example", ALICE, "one");
		// With the list out of view, the badge is the sign that the message reached the app before
		// the tab is shown again.
		host.waitUntil("the badge", 20000, () -> "1".equals(badge()));
		host.tap("mainTabConver");
		assertNull("no empty view", host.find("conversationNoItemLayout"));
		assertEquals("Bob Li", host.text("conversation_list_talk_item_name"));

		host.tap("mainTabMore");
		stub.chat().sendText("carol@stub.example", ALICE, "two");
		host.waitUntil("the badge", 20000, () -> "2".equals(badge()));
		host.tap("mainTabConver");
		// The first name found must now be Carol's, so the newer chat is listed above Bob's.
		assertEquals("Carol Wang", host.text("conversation_list_talk_item_name"));
		// Taps the first row found, which the line before shows is Carol's, so the chat that opens
		// must show her "two".
		host.tap("converContentLayout");
		host.waitFor(ChatActivity.class, 5000);
		host.waitUntil("carol's message", 5000, () -> host.screen().contains("two"));
	}

	private String badge() {
		return host.find("message_notice1") == null ? "" : host.text("message_notice1");
	}
}
