/*
 * Drives the conversation list end to end against stub servers, which each test starts fresh,
 * points a new app host at and stops afterwards. The one test has the stub chat server deliver
 * messages from two senders, then waits until the list and the message_notice1 badge show them. It
 * then deletes a conversation and checks that the list, the badge, the cache and the database all
 * agree. rows() reads the list's adapter and treats a list that cannot be found as zero rows.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job of the conversation list: rows, unread counts and the badge, deleting a conversation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ConversationJobTest {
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

	/**
	 * Counts items through the adapter rather than child views, so rows scrolled off screen still
	 * count.
	 */
	private int rows() {
		ListView list = (ListView) host.find("conversation_list");
		return list == null ? 0 : list.getAdapter().getCount(); // an empty list is hidden
	}

	@Test
	public void conversationsShowUnreadCountsAndADeletedOneLeavesListAndStore() {
		host.logIn(ALICE, "alice123");
		stub.chat().sendText(BOB, ALICE, "one");
		stub.chat().sendText(CAROL, ALICE, "two");
		stub.chat().sendText(CAROL, ALICE, "three");
		// Both conditions must hold in the same poll: 2 rows (Bob and Carol) and a badge of 3,
		// which is Bob's 1 unread message plus Carol's 2.
		host.waitUntil("two conversations", 20000, () -> rows() == 2 && host.text("message_notice1").equals("3"));
		// newest first: carol's row with her two messages on top
		assertEquals("Carol Wang", host.text("conversation_list_talk_item_name"));
		assertEquals("2", host.text("conversation_list_talk_item_number"));

		// Looked up before the delete tap, so the chat's id is still at hand for the checks after
		// the deletion.
		BaseChat carols = BaseChatCache.getBaseChatByCreateId(stub.chat().idOf(CAROL), (short) 1);
		host.tap("delete");
		host.waitUntil("one row left", 5000, () -> rows() == 1);
		assertEquals("Bob Li", host.text("conversation_list_talk_item_name"));
		assertEquals("1", host.text("message_notice1"));
		// Deletion drops the chat from the cache but keeps its database row, with state set to 1.
		assertNull(BaseChatCache.getBaseChatById(carols.id));
		assertEquals(1, new BaseChatDB().findBaseChatById(carols.id).state);
	}
}
