/*
 * Resends a single-chat message that failed because the server had lost the session. Alice opens
 * bob's conversation, the stub forgets every session, and her send fails with a mark beside the
 * message while the app logs in again. The test checks bob got nothing, taps the mark, confirms
 * the resend, and requires bob's copy and the mark's removal.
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

/** Job of the single chat: a message that failed while the server had lost the session is resent by a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatResendJobTest {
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
	public void aMessageThatFailedIsResentByTappingItsMark() {
		host.logIn(ALICE, "alice123");
		stub.chat().sendText(BOB, ALICE, "hi alice");
		host.waitUntil("bob's conversation", 20000, () -> host.find("conversation_list_talk_item_name") != null);
		host.tap("converContentLayout");
		host.waitFor(ChatActivity.class, 5000);

		// the server lost the session: the message gets 110 and fails, and the app logs in again
		stub.forgetSessions();
		host.type("chatContentEt", "are you there");
		host.tap("chatSendBtn");
		// The failed mark is the resend handle, so its presence is what the later tap relies on.
		host.waitUntil("the failed mark", 10000, () -> host.find("chatSendFlagIv") != null);
		host.waitUntil("logged in again", 15000, () -> stub.isLoggedIn(ALICE));
		// Nothing may reach bob while the session is lost; this makes the later copy come from the
		// resend alone.
		assertTrue(stub.chat().received(BOB, ALICE).isEmpty());

		// The pump lets the app finish its work after the re-login before the mark is tapped.
		host.pump(1000);
		host.tap("chatSendFlagIv");
		host.tap("customDialogConfirmBtn");
		host.waitUntil("bob's copy", 10000, () -> !stub.chat().received(BOB, ALICE).isEmpty());
		// The resent content must match what was typed.
		assertEquals("are you there", stub.chat().received(BOB, ALICE).get(0).content);
		// The mark goes once the resend succeeds.
		host.waitUntil("the mark gone", 5000, () -> host.find("chatSendFlagIv") == null);
	}
}
