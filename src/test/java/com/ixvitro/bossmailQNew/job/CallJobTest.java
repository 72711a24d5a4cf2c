/*
 * Plays bob through the stub's call signalling while alice's app answers or refuses his voice
 * calls. setUp logs alice in, waits until the contact cache knows bob and only then hands bob to
 * the stub. The test reads each outcome from the replies the stub got, the app's call-record
 * database and the voip conversation.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQ.csipsimple.service.SipService;
import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Calls: alice's app, with bob played through the stub's call signalling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class CallJobTest {
	private static final String BOB = "bob@stub.example";

	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount(BOB) != null);
		stub.calls().play(BOB);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The newest call record (the highest id). */
	private CallRecord lastRecord() {
		// Reads at most 10 recent records and keeps the one with the highest id; null when there
		// are none.
		CallRecord last = null;
		for (CallRecord r : new CallRecordDB().getVoipRecentchats(10)) {
			if (last == null || r.id > last.id) {
				last = r;
			}
		}
		return last;
	}

	@Test
	public void voiceCallRingsIsAnsweredOrRefusedAndEndsOnBothSidesWithItsRecord() {
		stub.calls().call(BOB, "alice@stub.example", false);
		host.waitFor(CallVoipActivity.class, 10000);
		assertEquals("Bob Li", host.text("to_call_name_tv"));
		host.tap("takeCallButton");
		// Answering sends bob reply 1.
		host.waitUntil("bob told of the answer", 5000, () -> stub.calls().repliesTo(BOB).contains(1));
		// the FreeSWITCH brings bob's SIP call to the registered account
		SipService.incomingCall("<sip:01002@127.0.0.1:5060>");
		host.waitUntil("in call with the timer", 5000, () -> host.find("elapsedTime") != null);
		// Two seconds in the call, so the record's end time minus start time is at least 2000 ms.
		host.pump(2000);
		// Bob's reply 4 ends the call; the record keeps 4 as its state and the voip conversation's
		// subject starts with it.
		stub.calls().reply(BOB, 4);
		host.waitFor(MainActivity.class, 10000);
		CallRecord r = lastRecord();
		assertTrue(r.isanswer);
		assertEquals(4, r.state);
		assertTrue(r.endtime - r.starttime >= 2000);
		assertTrue(BaseChatCache.getBasechatByLocalType((short) 15).subject.startsWith("[voip],4,"));

		// a second call, refused: the caller is told and the call is recorded as refused
		stub.calls().call(BOB, "alice@stub.example", false);
		host.waitFor(CallVoipActivity.class, 10000);
		host.tap("dontTakeCallButton");
		// Refusing sends bob reply 2, and the newest record's state becomes 3.
		host.waitUntil("bob told of the refusal", 5000, () -> stub.calls().repliesTo(BOB).contains(2));
		host.waitFor(MainActivity.class, 10000);
		host.waitUntil("the refused call recorded", 5000, () -> lastRecord().state == 3);
	}
}
