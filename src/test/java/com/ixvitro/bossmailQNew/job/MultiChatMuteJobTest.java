/*
 * Alice's app builds a three-person chat from the member picker, sends one message, then opens
 * that chat's settings screen to check which rows it shows. setUp starts a fresh stub for each
 * test and points the app at the stub's host and route port, and tearDown stops it.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A multi chat's settings offer no mute rows (they would send the user's own id: muting herself). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public class MultiChatMuteJobTest {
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
	public void theMultiChatSettingsHaveNoMuteRow() {
		host.logIn("alice@stub.example", "alice123");
		// Picking waits up to 20 s, until the contacts have loaded far enough that bob's account
		// is in the person cache.
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		host.tap("conversation_menu");
		host.tap("popmenu_chat_ll");
		host.waitFor(ChooseChatMemberActivity.class, 5000);
		// Each department is tapped before its member so that the member's row is on screen to
		// tap: Carol under Head Office, Bob under Engineering.
		host.tapText("Head Office");
		host.tapText("Carol Wang");
		host.tapText("Engineering");
		host.tapText("Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(ChatActivity.class, 5000);
		host.type("chatContentEt", "hello team");
		host.tap("chatSendBtn");
		// The settings open only after the stub has delivered the message to bob, so the chat
		// exists at the stub by then.
		host.waitUntil("bob gets it", 10000, () -> stub.groups().received("bob@stub.example").contains("hello team"));
		host.pump(1500);
		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 5000);
		assertNotNull("the members row", host.find("members_list_layout"));
		assertNull("no mute row", host.find("chat_msg_no_hint_linear"));
		assertNull("no mute switch", host.find("chat_msg_no_hint_Chb"));
		assertNull("no feed mute row", host.find("chat_msg_colleague_no_hint_linear"));
	}
}
