/*
 * Checks the message manager's single-chat page. In the first test a chat is started through the
 * member chooser and sent to the stub; in the second, a chat is built from stub texts synced at
 * login. Each chat is deleted through edit mode and a confirm dialog. The first test reopens the
 * page to see the deletion stick, and the second checks that the app's RecentSidDB no longer
 * returns sids for the deleted chat.
 */
package com.ixvitro.bossmailQNew.job;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.MessageManagerActivity;
import com.ixvitro.bossmailQNew.activity.MsgManagerChatActivity;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.RecentSidDB;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Message manager by type: delete a type's history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class MessageManagerJobTest {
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
	public void deleteSingleChatHistory() {
		host.logIn("alice@stub.example", "alice123");
		// The chooser needs the contacts cached first, and the stub account appearing in
		// PersonCache is the sign.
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
		// The stub's record of what the other account received proves the message left the app
		// before its history is deleted.
		host.waitUntil("bob gets it", 10000, () -> stub.groups().received("bob@stub.example").contains("the quarterly report is ready"));
		host.back();
		host.waitFor(MainActivity.class, 5000);
		host.tap("mainTabMore");
		host.tap("Message_manager_layout");
		host.waitFor(MessageManagerActivity.class, 5000);
		host.tap("single_chat_msg_layout");
		host.waitFor(MsgManagerChatActivity.class, 5000);
		host.waitUntil("history listed", 5000, () -> host.screen().contains("the quarterly report is ready"));
		// Edit mode, a check on the row, delete, then the confirm dialog, in that order.
		host.tap("manager_edit");
		host.tap("manager_list_item_check");
		host.tap("manager_delete");
		host.tap("customDialogConfirmBtn");
		host.waitUntil("history gone", 5000, () -> !host.screen().contains("the quarterly report is ready"));
		// Leaving and reopening the page, with a pump, shows the history is gone from storage and
		// not only from the list on screen.
		host.back();
		host.tap("single_chat_msg_layout");
		host.waitFor(MsgManagerChatActivity.class, 5000);
		host.pump(1000);
		org.junit.Assert.assertFalse(host.screen().contains("the quarterly report is ready"));
	}

	@Test
	@Config(instrumentedPackages = "msgmanager.sids")
	public void deletingAChatAlsoDropsItsUnfetchedSids() {
		// The 22 texts are sent before login, so they reach the app only through its sync and not
		// as live messages.
		for (int i = 0; i < 22; i++) stub.chat().sendText("bob@stub.example", "alice@stub.example", "note " + i);
		host.logIn("alice@stub.example", "alice123");
		long bob = stub.chat().idOf("bob@stub.example");
		// The chat is read again after the wait because the lambda cannot hand it out.
		host.waitUntil("bob's chat by sync", 20000, () -> BaseChatCache.getBaseChatByCreateId(bob, (short) 1) != null);
		BaseChat bc = BaseChatCache.getBaseChatByCreateId(bob, (short) 1);
		// The same query with the same arguments runs before and after deletion, so the two checks
		// compare like with like.
		org.junit.Assert.assertFalse(new RecentSidDB().getLimitRecvSidsByBcId(bc.createId, bc.chatId, 100, 0).isEmpty());
		host.tap("mainTabMore");
		host.tap("Message_manager_layout");
		host.waitFor(MessageManagerActivity.class, 5000);
		host.tap("single_chat_msg_layout");
		host.waitFor(MsgManagerChatActivity.class, 5000);
		host.waitUntil("chat listed", 5000, () -> host.screen().contains("Bob Li"));
		host.tap("manager_edit");
		host.tap("manager_list_item_check");
		host.tap("manager_delete");
		host.tap("customDialogConfirmBtn");
		host.waitUntil("chat gone", 5000, () -> !host.screen().contains("Bob Li"));
		org.junit.Assert.assertTrue(new RecentSidDB().getLimitRecvSidsByBcId(bc.createId, bc.chatId, 100, 0).isEmpty());
	}
}
