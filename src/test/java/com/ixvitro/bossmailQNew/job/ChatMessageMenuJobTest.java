/*
 * Runs the single chat's long-press menu end to end against stub servers: bob's text reaches
 * alice, she opens the conversation, copies the message and checks the Android clipboard, then
 * deletes it and checks both the screen and the local message store. Each test gets freshly
 * started stubs and a new AppHost pointed at them in setUp, and tearDown stops the stubs, so
 * nothing carries over between tests.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job of the single chat's long-press menu: copy a message to the clipboard, delete it from screen and store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatMessageMenuJobTest {
	private static final String ALICE = "alice@stub.example";
	private static final String BOB = "bob@stub.example";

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
	public void aMessageIsCopiedThenDeleted() {
		host.logIn(ALICE, "alice123");
		stub.chat().sendText(BOB, ALICE, "copy me please");
		// The conversation row exists only once login has finished and bob's text has been
		// delivered, hence the long wait.
		host.waitUntil("bob's conversation", 20000, () -> host.find("conversation_list_talk_item_name") != null);
		host.tap("converContentLayout");
		host.waitFor(ChatActivity.class, 5000);
		host.waitUntil("the message", 5000, () -> host.screen().contains("copy me please"));

		host.longPress("chatContentLayout");
		host.tap("chat_item_dialog_copy");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reading item 0 of the clipboard service's primary clip shows that the copy went through
		// the system clipboard, not just into a view.
		assertEquals("copy me please", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Choosing an entry closes the menu, so its copy entry can no longer be found.
		assertNull(host.find("chat_item_dialog_copy"));

		// The local chat with bob is looked up by bob's stub id with (short) 1 as the second
		// argument; its id keys the message store queries below.
		long chatId = BaseChatCache.getBaseChatByCreateId(stub.chat().idOf(BOB), (short) 1).id;
		// Exactly one stored message before the delete makes the empty result afterwards show the
		// delete removed it, rather than it never having been stored.
		assertEquals(1, new SingleChatDb().loadSingleChatByBasechat(chatId, 0, 10).size());
		host.longPress("chatContentLayout");
		host.tap("chat_item_dialog_delete");
		assertFalse(host.screen().contains("copy me please"));
		assertTrue(new SingleChatDb().loadSingleChatByBasechat(chatId, 0, 10).isEmpty());
	}
}
