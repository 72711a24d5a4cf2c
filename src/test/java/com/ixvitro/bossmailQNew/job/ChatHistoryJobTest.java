/*
 * Checks chat history search from the message manager. Alice logs in and waits until the contact
 * cache knows bob. She starts a chat with him through the conversation menu and the member
 * picker's tree, and sends a text. The test waits until the stub's groups peer has it for bob. It
 * then goes to the More tab, the message manager and the single-chat history, and waits until the
 * sent text is listed. It searches a word, taps the result naming Bob Li and expects the full
 * message in ChatSearchedActivity.
 */
package com.ixvitro.bossmailQNew.job;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatSearchedActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.MessageManagerActivity;
import com.ixvitro.bossmailQNew.activity.MsgManagerChatActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Chat history search, from the message manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatHistoryJobTest {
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
	public void searchFindsASentWord() {
		host.logIn("alice@stub.example", "alice123");
		// The member picker lists people from the contacts, so the test waits up to 20 s for bob's
		// entry in the cache.
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		host.tap("conversation_menu");
		host.tap("popmenu_chat_ll");
		host.waitFor(ChooseChatMemberActivity.class, 5000);
		host.tapText("Head Office");
		host.tapText("Engineering");
		host.tapText("Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(ChatActivity.class, 5000);
		host.type("chatContentEt", "the quarterly report is ready");
		host.tap("chatSendBtn");
		// Delivery is confirmed before leaving the chat, so the history has the message to search.
		host.waitUntil("bob gets it", 10000, () -> stub.groups().received("bob@stub.example").contains("the quarterly report is ready"));
		host.back();
		host.waitFor(MainActivity.class, 5000);
		host.tap("mainTabMore");
		host.tap("Message_manager_layout");
		host.waitFor(MessageManagerActivity.class, 5000);
		host.tap("single_chat_msg_layout");
		host.waitFor(MsgManagerChatActivity.class, 5000);
		host.waitUntil("history listed", 5000, () -> host.screen().contains("the quarterly report is ready"));
		host.tap("chatSearchEt");
		host.type("chatSearchEt", "quarterly");
		// After this tap the test waits for a result row naming Bob Li.
		host.tap("searchCancelBtn");
		host.waitUntil("found", 5000, () -> host.screen().contains("Bob Li"));
		host.tapText("Bob Li");
		host.waitFor(ChatSearchedActivity.class, 5000);
		host.waitUntil("the message with the word", 5000, () -> host.screen().contains("the quarterly report is ready"));
	}
}
