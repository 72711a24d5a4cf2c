/*
 * Checks forwarding from the chat with bob. In the first test, carol's message first creates a
 * recent conversation with her. Bob's message is long-pressed, reposted and sent to carol after
 * confirming. Carol must get the same content, and bob must get nothing back. The second test
 * opens the organisation tab of the forward screen, types a search and cancels. It must stay on
 * that screen with the search field emptied.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.activity.AddChatRepostMemberActivity;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.stub.MediaPeer;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Forward: bob's message forwarded from the chat with bob to the recent conversation with carol. */
public class ChatForwardJobTest extends ChatMediaJobBase {

	@Test
	public void bobsMessageForwardedToCarolArrivesThere() throws Exception {
		openChatWithBob();
		// Sent first so carol has a recent conversation the forward screen can list.
		stub.media().sendText(CAROL, ALICE, "Hello from Carol");
		stub.media().sendText(BOB, ALICE, "Meet at three");
		host.waitUntil("Bob's message", 10000, () -> host.screen().contains("\"Meet at three\""));
		// longPressInRow climbs from the shown text to its list row and long-presses that row's
		// content view.
		longPressInRow("Meet at three", "chatContentLayout");
		host.tap("chat_item_dialog_repost");
		host.waitFor(AddChatRepostMemberActivity.class, 5000);
		// the recent conversations tab
		host.waitUntil("recent conversations", 5000, () -> host.screen().contains("\"Carol Wang\""));
		host.tapInRow("Carol Wang", "converContentLayout");
		host.tap("customDialogConfirmBtn");
		host.waitFor(ChatActivity.class, 5000);

		MediaPeer.Received got = waitReceived(CAROL, 1);
		assertEquals(1001, got.from);
		assertEquals("Meet at three", got.content);
		// Forwarding must not also send the message to the chat it came from.
		assertTrue("nothing sent back to bob", stub.media().received(BOB).isEmpty());
	}

	@Test
	@Config(instrumentedPackages = "forward.search")
	public void cancellingTheOrganisationSearchKeepsTheForwardScreen() {
		openChatWithBob();
		stub.media().sendText(BOB, ALICE, "Meet at three");
		host.waitUntil("Bob's message", 10000, () -> host.screen().contains("\"Meet at three\""));
		longPressInRow("Meet at three", "chatContentLayout");
		host.tap("chat_item_dialog_repost");
		host.waitFor(AddChatRepostMemberActivity.class, 5000);
		host.tap("OrganizationStructure");
		host.tap("organSearchEt");
		host.type("organSearchEt", "Bob");
		host.tap("organCancelBtn");
		host.pump(500);
		assertTrue("still on the forward screen", host.top() instanceof AddChatRepostMemberActivity);
		// Cancelling must also clear what was typed, not only close the search.
		assertEquals("", host.text("organSearchEt"));
	}
}
