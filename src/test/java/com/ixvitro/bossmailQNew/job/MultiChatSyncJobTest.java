/*
 * Checks that a multi chat's traffic reaches a member who was offline exactly once after she logs
 * back in. Alice's app creates a chat with bob and carol, sends a message and logs out. The stub
 * then replays three messages and carol's quit into that chat, and alice logs in again. The unread
 * count on the chat's conversation row must then read 4.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A member offline during a multi chat gets what was said (and the tips) once each after logging in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public class MultiChatSyncJobTest {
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
	public void whatWasSaidWhileOfflineArrivesOnce() {
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		host.tap("conversation_menu");
		host.tap("popmenu_chat_ll");
		host.waitFor(ChooseChatMemberActivity.class, 5000);
		host.tapText("Head Office");
		host.tapText("Carol Wang");
		host.tapText("Engineering");
		host.tapText("Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(ChatActivity.class, 5000);
		host.type("chatContentEt", "hello team");
		host.tap("chatSendBtn");
		// Waiting for bob's copy makes sure the stub has recorded the chat, which lastMultiChat
		// reads below.
		host.waitUntil("bob gets it", 10000, () -> stub.groups().received("bob@stub.example").contains("hello team"));
		host.back();
		host.waitFor(MainActivity.class, 5000);
		host.tap("mainTabMore");
		host.tap("logout_button");
		host.tap("customDialogConfirmBtn");
		host.waitFor(LoginActivity.class, 10000);

		// The chat bob last joined is named by these two longs in every following multiChat and
		// quitMultiChat call.
		long[] chat = stub.groups().lastMultiChat("bob@stub.example");
		stub.groups().multiChat("bob@stub.example", chat[0], chat[1], "one");
		stub.groups().multiChat("carol@stub.example", chat[0], chat[1], "two");
		stub.groups().multiChat("bob@stub.example", chat[0], chat[1], "three");
		stub.groups().quitMultiChat("carol@stub.example", chat[0], chat[1]);

		// Only the password is typed, so the test relies on the login screen still holding alice's
		// account after the logout.
		host.type("userPwdEt", "alice123");
		host.tap("loginBtn");
		host.waitFor(MainActivity.class, 20000);
		host.waitUntil("the chat by sync", 20000, () -> host.find("conversation_list_talk_item_number") != null);
		// Three more seconds after the count first shows give a repeated delivery time to push the
		// count past 4, which the assertion would catch: three messages plus one quit tip is 4.
		host.pump(3000);
		// three messages and carol's quit, each counted once
		assertEquals("4", host.text("conversation_list_talk_item_number"));
	}
}
