/*
 * Checks the chat history screen, reached from a chat's info screen. openChatWithBob starts a new
 * chat with bob through the org tree, and openHistory goes from the chat to its info screen and on
 * to the history. The first test sends three messages, each confirmed at bob's stub before the
 * next, then expects all three listed. The second opens an empty history and expects a message
 * from bob that arrives afterwards to be added to the open list.
 */
package com.ixvitro.bossmailQNew.job;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A chat's history, opened from its settings, lists every message of the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public class ChatRecordListJobTest {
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

	/** alice logs in and opens her chat with Bob from the new chat menu. */
	private void openChatWithBob() {
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		host.tap("conversation_menu");
		host.tap("popmenu_chat_ll");
		host.waitFor(ChooseChatMemberActivity.class, 5000);
		host.tapText("Head Office");
		host.tapText("Engineering");
		host.tapText("Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(ChatActivity.class, 5000);
	}

	/** From the chat, its info screen, then its history. */
	private void openHistory() {
		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 5000);
		host.tap("chat_msg_to_record_layout");
		host.waitFor(ChatRecordListActivity.class, 5000);
	}

	@Test
	public void theHistoryShowsAllMessagesOfTheChat() {
		openChatWithBob();
		// Each message is confirmed at bob's stub before the next is typed, so all three have gone
		// out before the history opens.
		for (String m : new String[] { "first note", "second note", "third note" }) {
			host.type("chatContentEt", m);
			host.tap("chatSendBtn");
			host.waitUntil("bob gets " + m, 10000, () -> stub.groups().received("bob@stub.example").contains(m));
		}
		openHistory();
		host.waitUntil("all three listed", 5000, () -> host.screen().contains("first note")
				&& host.screen().contains("second note") && host.screen().contains("third note"));
	}

	@Test
	@Config(instrumentedPackages = "recordlist.empty")
	public void aMessageArrivingWhileTheHistoryIsEmptyIsListed() {
		openChatWithBob();
		openHistory();
		// The message arrives while the history is already open and empty, so it can only appear
		// if the open list takes in new messages.
		stub.chat().sendText("bob@stub.example", "alice@stub.example", "late hello");
		host.waitUntil("the new message listed", 10000, () -> host.screen().contains("late hello"));
	}
}
