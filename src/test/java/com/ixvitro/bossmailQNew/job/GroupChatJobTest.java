/*
 * A single test takes a work group through its life against fresh stub servers. The stub makes the
 * group with Alice, Bob and Carol, and Bob's first message is sent only after Alice's contacts
 * have loaded. Alice opens the chat from its conversation row and sends a reply that the stub must
 * deliver to Carol. She then renames the group from the chat settings and dissolves it. Each step
 * waits first on the stub's state and then on the screen.
 */
package com.ixvitro.bossmailQNew.job;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Group chat (talk in a work group, rename it, dissolve it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public class GroupChatJobTest {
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
	public void talkRenameAndDissolveAGroup() {
		long group = stub.groups().createGroup("alice@stub.example", "Project X", "bob@stub.example", "carol@stub.example");
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		// The message text is what the conversation row must show, which is the sign the group
		// reached the app.
		stub.groups().groupChat("bob@stub.example", group, "morning all");
		host.waitUntil("conversation row", 10000, () -> host.screen().contains("morning all"));
		host.tapText("Project X");
		host.waitFor(ChatActivity.class, 5000);
		host.type("chatContentEt", "morning bob");
		host.tap("chatSendBtn");
		// received lists what the stub delivered to Carol, so this checks the reply went through
		// the server to another member.
		host.waitUntil("carol gets it", 10000, () -> stub.groups().received("carol@stub.example").contains("morning bob"));
		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 5000);
		host.tap("group_name_layout");
		host.type("customDialogEt", "Project Y");
		host.tap("customDialogConfirmBtn");
		// The new name is checked at the stub first, then in the group_name view, so the screen is
		// updated from the renamed group.
		host.waitUntil("renamed on the server", 10000, () -> "Project Y".equals(stub.groups().groupName(group)));
		host.waitUntil("renamed on screen", 10000, () -> host.text("group_name").equals("Project Y"));
		host.tap("chat_msg_bottom_btn");
		host.tap("customDialogConfirmBtn");
		// The bottom button and its confirm dissolve the group; the stub's flag is checked before
		// the app returns to MainActivity.
		host.waitUntil("dissolved", 10000, () -> stub.groups().groupDissolved(group));
		host.waitFor(MainActivity.class, 5000);
	}
}
