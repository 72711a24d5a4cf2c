package com.ixvitro.bossmailQNew.job;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatMessageActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Per-conversation settings (mute a single chat and hear it again). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatSettingsJobTest {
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
	public void muteAndUnmuteAChat() {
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
		host.tap("iphoneRightBtn");
		host.waitFor(ChatMessageActivity.class, 5000);
		// the app numbers its requests by the second: a request sent in the same second as another
		// gets the other's reply, so a user's tap a moment later is what this test makes
		host.pump(1500);
		host.tap("chat_msg_no_hint_linear");
		host.waitUntil("muted on the server", 10000, () -> stub.groups().muted("alice@stub.example", 1002));
		host.waitUntil("muted here", 10000, () -> PersonCache.getPersonById(1002).isforbidden);
		host.pump(1500);
		host.tap("chat_msg_no_hint_linear");
		host.waitUntil("heard again", 10000, () -> !stub.groups().muted("alice@stub.example", 1002)
				&& !PersonCache.getPersonById(1002).isforbidden);
	}
}
