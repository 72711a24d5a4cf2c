/*
 * Builds a multi chat from alice with Carol Wang and Bob Li, types @ to open the member chooser
 * and sends a message naming bob. The result is checked in three places: the text field,
 * PersonCache's static listener list after the chooser closes, and the copy the stub's chat peer
 * holds for bob.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChooseAtContactActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.ChatPeer;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Job of @ in a chat: typing @ in a multi chat offers its members, and the chosen one is sent as an @ item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public class ChatAtJobTest {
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
	public void aMemberChosenAfterTypingAtIsSentAsAnAtItem() {
		host.logIn(ALICE, "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount(BOB) != null);
		host.tap("conversation_menu");
		host.tap("popmenu_chat_ll");
		host.waitFor(ChooseChatMemberActivity.class, 5000);
		// Head Office and Engineering open the groups in which Carol and Bob are ticked.
		host.tapText("Head Office");
		host.tapText("Carol Wang");
		host.tapText("Engineering");
		host.tapText("Bob Li");
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(ChatActivity.class, 5000);

		host.type("chatContentEt", "@");
		host.waitFor(ChooseAtContactActivity.class, 5000);
		host.tapRow("Bob Li");
		host.waitFor(ChatActivity.class, 5000);
		assertTrue(host.text("chatContentEt").startsWith("@Bob Li("));
		// the closed choose screen no longer listens to the contact cache
		List<?> listeners = ReflectionHelpers.getStaticField(PersonCache.class, "iPersonChangeList");
		assertFalse(listeners.stream().anyMatch(l -> l instanceof ChooseAtContactActivity));
		((EditText) host.find("chatContentEt")).append("see the plan");
		// The words are appended after the mention rather than typed over it, so the message keeps
		// its @ item.
		host.tap("chatSendBtn");

		// Polls until the stub's chat peer holds a message from alice to bob.
		host.waitUntil("bob's copy", 10000, () -> !stub.chat().received(BOB, ALICE).isEmpty());
		ChatPeer.Message m = stub.chat().received(BOB, ALICE).get(0);
		assertEquals(2, m.type);
		// atIds holds exactly bob's chat id, the one member chosen.
		assertEquals(Arrays.asList(stub.chat().idOf(BOB)), m.atIds);
		assertTrue(m.content, m.content.endsWith("see the plan"));
	}
}
