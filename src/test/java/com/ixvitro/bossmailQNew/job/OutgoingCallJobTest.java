/*
 * Alice's app places three voice calls from colleagues' cards on the contacts tab. Bob, whose side
 * the stub plays, takes the first call and refuses the second; carol, who is not logged in, cannot
 * be reached. After each call the test checks what the stub saw sent and the call record or chat
 * entry the app stored. callFromCard opens a card and starts a call, and lastRecord reads back the
 * newest stored call.
 */
package com.ixvitro.bossmailQNew.job;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;
import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ContactTransitionActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Outgoing voice calls: alice's app calls bob (played through the stub) and carol (not logged in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class OutgoingCallJobTest {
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

	/** The newest call record (the highest id). */
	private CallRecord lastRecord() {
		CallRecord last = null;
		// Reads at most ten recent voip records and keeps the one with the highest id, or null
		// when there are none: ids 3, 7 and 5 give the record with id 7.
		for (CallRecord r : new CallRecordDB().getVoipRecentchats(10)) {
			if (last == null || r.id > last.id) {
				last = r;
			}
		}
		return last;
	}

	/** From the contacts tab: the department, the colleague's card, its voice call. */
	private void callFromCard(String dept, String name) {
		// Head Office is opened once at the start of the test and is not tapped again here; any
		// other department is tapped open before the colleague's name is tapped.
		if (!"Head Office".equals(dept)) {
			tapText(host, dept);
		}
		tapText(host, name);
		host.waitFor(ContactTransitionActivity.class, 3000);
		host.tap("ctCallVoipLayout");
		host.waitFor(CallVoipActivity.class, 5000);
	}

	@Test
	public void voiceCallIsTakenRefusedOrFindsTheCalleeOffline() {
		openContactsTab(host, "alice@stub.example", "alice123");
		stub.calls().play(BOB);
		tapText(host, "Head Office");

		// bob takes the call: both in the call with the timer, alice hangs up
		callFromCard("Engineering", "Bob Li");
		host.waitUntil("bob invited", 5000, () -> stub.calls().isInvited(BOB));
		assertEquals("Bob Li", host.text("to_call_name_tv"));
		stub.calls().reply(BOB, 1);
		// The elapsedTime view must appear before the hang-up, and 2 s of pumping between the two
		// gives the call a measurable length.
		host.waitUntil("in call with the timer", 5000, () -> host.find("elapsedTime") != null);
		host.pump(2000);
		host.tap("out_call_close_ctrl_ll");
		// After the hang-up, the stub must have seen reply 4 sent to bob; the stored record's
		// state is also 4.
		host.waitUntil("bob told of the end", 5000, () -> stub.calls().repliesTo(BOB).contains(4));
		host.waitFor(MainActivity.class, 10000);
		CallRecord r = lastRecord();
		assertTrue(r.isout);
		assertTrue(r.isanswer);
		assertEquals(4, r.state);
		// Two seconds were pumped between the timer showing and the hang-up, so the recorded end
		// minus start must be at least 2000 ms.
		assertTrue(r.endtime - r.starttime >= 2000);

		// bob refuses: the call ends and is shown as refused
		host.pump(1000);
		callFromCard("Head Office", "Bob Li");
		host.waitUntil("bob invited", 5000, () -> stub.calls().isInvited(BOB));
		stub.calls().reply(BOB, 2);
		host.waitFor(MainActivity.class, 5000);
		// The refused call is stored with state 3. The chat entry of local type 15 carries the
		// same 3 after "[voip]" in its subject, followed by the refused-call string.
		assertEquals(3, lastRecord().state);
		assertEquals("[voip],3," + host.top().getString(R.string.outcall_reject_call_newest),
				BaseChatCache.getBasechatByLocalType((short) 15).subject);

		// carol is not logged in anywhere: the app says so
		host.pump(1000);
		// Carol Wang is in Head Office, which is still open, so her name is tapped directly.
		tapText(host, "Carol Wang");
		host.waitFor(ContactTransitionActivity.class, 3000);
		host.tap("ctCallVoipLayout");
		host.waitFor(ZzyDialogActivity.class, 10000);
		assertEquals(host.top().getString(R.string.calling_other_not_online), host.text("customDialogContentTv"));
		// The stub's only reply to alice is 23, alongside the not-online dialog text.
		assertEquals(java.util.Arrays.asList(23), stub.calls().repliesTo("alice@stub.example"));
		host.tap("customDialogCancelBtn");
		host.waitFor(MainActivity.class, 10000);
	}
}
