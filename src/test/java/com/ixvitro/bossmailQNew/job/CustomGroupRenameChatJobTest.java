/*
 * Renames a custom group and then chats with its members. The stub contacts server seeds the group
 * for Alice with Bob and Carol as members. After login through the shared contacts-tab helper, the
 * test renames the group in the group manager, waits for the server to record the new name, goes
 * back to the group list and starts a chat from the renamed row. The last wait passes only when
 * the stub group server has delivered the typed text to both members.
 */
package com.ixvitro.bossmailQNew.job;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.bossmailQNew.activity.GroupManagerActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Alice renames her custom group, then starts a chat with its members from the group list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class CustomGroupRenameChatJobTest {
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
	public void customGroupRenamedAndChattedWith() {
		// Seeded before login, so the group is already at the server when the app loads the
		// contacts.
		stub.contacts().createCustomGroup("alice@stub.example", "Lunch", "bob@stub.example", "carol@stub.example");
		openContactsTab(host, "alice@stub.example", "alice123");
		tapText(host, "Custom groups");
		host.waitFor(CustomGroupActivity.class, 3000);
		host.tap("common_titlebar_rightBtn");
		host.waitFor(GroupManagerActivity.class, 3000);
		host.tapText("Lunch");
		host.type("customDialogEt", "Lunch club");
		host.tap("customDialogConfirmBtn");
		// The server's record is the name, a colon and the member ids; 1002 and 1003 are the ids
		// the feed tests use for Bob and Carol.
		host.waitUntil("renamed at the server", 5000,
				() -> stub.contacts().customGroupsOf("alice@stub.example").toString().equals("[Lunch club:1002,1003]"));
		// The same title-bar button that opened the group manager leads back to the group list
		// here.
		host.tap("common_titlebar_rightBtn");
		host.waitFor(CustomGroupActivity.class, 3000);
		host.waitUntil("the new name", 5000, () -> host.screen().contains("\"Lunch club\""));
		host.pump(1100);
		// Taps the control inside the renamed group's row rather than the row itself; this is what
		// opens the chat with its members.
		host.tapInRow("Lunch club", "organDeptCheckLayout");
		host.waitFor(ChatActivity.class, 3000);
		host.type("chatContentEt", "noon at the usual place");
		host.tap("chatSendBtn");
		// Both members must have the text, so delivery to only one of them keeps the wait going
		// until it times out.
		host.waitUntil("bob and carol get it", 10000, () -> stub.groups().received("bob@stub.example").contains("noon at the usual place")
				&& stub.groups().received("carol@stub.example").contains("noon at the usual place"));
	}
}
