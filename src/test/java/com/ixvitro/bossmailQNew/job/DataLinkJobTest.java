/*
 * Exercises the chat with the account's own PC in both directions. The test opens that chat from
 * the conversation menu, sends a text and waits for the stub chat server to store it. Then it has
 * the stub push a text from Alice's own PC and waits for the open chat screen to show it.
 */
package com.ixvitro.bossmailQNew.job;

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

/** "my computer", the data link chat with the account's own PC (send to it, receive from it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class DataLinkJobTest {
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
	public void talkToMyComputer() {
		host.logIn("alice@stub.example", "alice123");
		host.tap("conversation_menu");
		host.tap("popmenu_pc_ll");
		host.waitFor(ChatActivity.class, 5000);
		host.type("chatContentEt", "note for my pc");
		host.tap("chatSendBtn");
		// Scans every message stored for Alice; only one with type 8 and exactly the sent text
		// ends the wait, so other stored messages don't satisfy it.
		host.waitUntil("the pc's copy kept", 10000, () -> {
			for (ChatPeer.Message m : stub.chat().stored("alice@stub.example")) {
				if (m.type == 8 && m.content.equals("note for my pc")) {
					return true;
				}
			}
			return false;
		});
		// The chat screen is still in front here, so the pushed text must show up in it without
		// any further navigation.
		stub.extras().fromOwnPc("alice@stub.example", "file from my pc");
		host.waitUntil("the pc's text shown", 10000, () -> host.screen().contains("file from my pc"));
	}
}
