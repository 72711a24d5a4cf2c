/*
 * Drives a multi chat through its life against stub servers, checking each step at the stub.
 * Members are picked in the chooser's tree and a message reaches both of them. The stub then makes
 * one member answer and quit, and the member is added back through the chat's settings. Finally
 * the logged-in user quits. The class-wide qualifier gives Robolectric a screen 2000dp high.
 */
package com.ixvitro.bossmailQNew.job;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Multi chat (start with chosen members, talk, a member quits, add one back, quit). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public class MultiChatJobTest {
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

	/** Picks the persons in the chooser's organisation tree (Carol in Head Office, Bob in Engineering). */
	private void choose(boolean carol) {
		host.waitFor(ChooseChatMemberActivity.class, 5000);
		host.tapText("Head Office");
		// With false, only the Engineering person is picked, as when re-adding a member to a chat
		// that the other chosen person is still in.
		if (carol) {
			host.tapText("Carol Wang");
		}
		host.tapText("Engineering");
		host.tapText("Bob Li");
	}

	@Test
	public void startTalkAddAndQuitAMultiChat() {
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		host.tap("conversation_menu");
		host.tap("popmenu_chat_ll");
		choose(true);
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(ChatActivity.class, 5000);
		host.type("chatContentEt", "hello team");
		host.tap("chatSendBtn");
		host.waitUntil("bob and carol get it", 10000, () -> stub.groups().received("bob@stub.example").contains("hello team")
				&& stub.groups().received("carol@stub.example").contains("hello team"));

		// The stub returns the two ids of the newest multi chat seen by that account, and every
		// later stub call passes them as a pair.
		long[] chat = stub.groups().lastMultiChat("bob@stub.example");
		stub.groups().multiChat("bob@stub.example", chat[0], chat[1], "hi from bob");
		host.waitUntil("bob's answer shown", 10000, () -> host.screen().contains("hi from bob"));
		stub.groups().quitMultiChat("bob@stub.example", chat[0], chat[1]);
		// The quit line on screen is the member's display name followed directly by the
		// chat_quit_basechat text.
		String quitTip = "Bob Li" + org.robolectric.RuntimeEnvironment.getApplication().getString(com.ixvitro.bossmailQNew.R.string.chat_quit_basechat);
		host.waitUntil("bob's quit shown", 15000, () -> host.screen().contains(quitTip));
		// The title is the chat_multi_chat text, an opening bracket and the count: three members
		// including the user, minus the one who quit, gives 2, and adding the member back gives 3.
		String title = org.robolectric.RuntimeEnvironment.getApplication().getString(com.ixvitro.bossmailQNew.R.string.chat_multi_chat) + "(";
		host.waitUntil("two members counted", 5000, () -> host.text("iphoneCenterTv").startsWith(title + "2"));

		host.pump(1500);
		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 5000);
		host.tap("members_manager_layout");
		choose(false);
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(ChatActivity.class, 5000);
		// The stub must show the member in the chat again before the title count is checked.
		host.waitUntil("bob added back", 10000, () -> stub.groups().inMultiChat(chat[0], chat[1], "bob@stub.example"));
		host.waitUntil("three members counted", 10000, () -> host.text("iphoneCenterTv").startsWith(title + "3"));
		host.pump(1500);

		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 5000);
		host.tap("chat_msg_bottom_btn");
		// Quitting is confirmed at the stub first; the app then returns to the main screen.
		host.waitUntil("alice left", 10000, () -> !stub.groups().inMultiChat(chat[0], chat[1], "alice@stub.example"));
		host.waitFor(MainActivity.class, 15000);
	}
}
