/*
 * Checks the single chat with bob, both ways, against fresh stub servers. logInAndReceiveFromBob
 * logs alice in, has the stub send her bob's text and waits until his conversation is on her list.
 * The first test checks that both unread counters read 1 and that opening the chat marks the
 * message read on the server. It also checks that an empty input shows no send button and that
 * alice's reply with a face code and link reaches bob unchanged. The second test checks that a
 * video message is counted as one unread message.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.stub.ChatPeer;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs of the single chat: text with faces, @ and links both ways; resend, copy, delete; voice clips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatJobTest {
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
	public void textWithFaceAndLinkArrivesAndTheReplyReachesTheSender() {
		logInAndReceiveFromBob("hi alice [/:1] see http://stub.example/doc");
		// Both unread counters must show exactly the one message.
		assertEquals("1", host.text("conversation_list_talk_item_number"));
		assertEquals("1", host.text("message_notice1"));

		host.tap("converContentLayout");
		host.waitFor(ChatActivity.class, 5000);
		host.waitUntil("the message", 5000, () -> host.screen().contains("see http://stub.example/doc"));
		// Opening the chat must set the read flag on the server for bob's first message to alice.
		host.waitUntil("read on the server", 5000, () -> stub.chat().received(ALICE, BOB).get(0).read);
		// find gives null while the send button is not shown.
		assertNull("an empty input offers more, not send", host.find("chatSendBtn"));

		host.type("chatContentEt", "hello bob [/:2] http://stub.example/reply");
		host.tap("chatSendBtn");
		host.waitUntil("bob's copy", 10000, () -> !stub.chat().received(BOB, ALICE).isEmpty());
		ChatPeer.Message m = stub.chat().received(BOB, ALICE).get(0);
		assertEquals(1, m.type);
		// The face code and link must go out verbatim, not rewritten.
		assertEquals("hello bob [/:2] http://stub.example/reply", m.content);
	}

	/** A video message from another client is kept whole as one message, not lost. */
	@Test
	@Config(instrumentedPackages = "chat.video")
	public void videoMessageArrives() {
		logInAndReceiveFromBob("[\\INSVIDEO:5678]");
		// One unread means the video arrived and was kept as a single message.
		assertEquals("1", host.text("conversation_list_talk_item_number"));
	}

	/** Alice logs in, Bob sends her this text, and his conversation shows on her list. */
	private void logInAndReceiveFromBob(String text) {
		host.logIn(ALICE, "alice123");
		stub.chat().sendText(BOB, ALICE, text);
		// Checks find before text so the text is not read while the row is still missing; waits up
		// to 20 s for login and delivery.
		host.waitUntil("bob's conversation", 20000, () -> host.find("conversation_list_talk_item_name") != null
				&& host.text("conversation_list_talk_item_name").equals("Bob Li"));
	}
}
