package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job of the multi-device message sync and read state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class SyncJobTest {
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

	private int rows() {
		ListView list = (ListView) host.find("conversation_list");
		return list == null ? 0 : list.getAdapter().getCount(); // an empty list is hidden
	}

	@Test
	public void messagesSentWhileLoggedOutArriveBySyncAndReadingOnAnotherDeviceClearsThem() {
		stub.chat().sendText(BOB, ALICE, "while you were out");
		stub.chat().sendText(BOB, ALICE, "and again");
		host.logIn(ALICE, "alice123");
		host.waitUntil("bob's conversation by sync", 20000, () -> rows() == 1
				&& host.text("conversation_list_talk_item_number").equals("2"));
		assertEquals("2", host.text("message_notice1"));

		// alice reads them on her PC: the read state comes to this device
		stub.chat().readOnOtherDevice(ALICE, BOB);
		host.waitUntil("read", 10000, () -> host.find("message_notice1") == null);
		assertNull(host.find("conversation_list_talk_item_number"));

		// and what her PC sends shows here as her own message in the same conversation
		stub.chat().sendText(ALICE, BOB, "sent from my PC");
		host.tap("converContentLayout");
		host.waitUntil("own message", 10000, () -> host.screen().contains("sent from my PC"));
	}
}
