package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvitro.bossmailQ.csipsimple.service.SipService;
import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.CallRecordActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.PerCallRecordActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The call log: alice's calls with bob (played through the stub), each with its duration, and a call back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class CallLogJobTest {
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

	@Test
	public void callsShowInTheLogWithTheirDurationAndAreCalledBack() {
		// bob calls twice: a call of about two seconds, then one alice refuses
		stub.calls().call(BOB, "alice@stub.example", false);
		host.waitFor(CallVoipActivity.class, 10000);
		host.tap("takeCallButton");
		host.waitUntil("bob told of the answer", 5000, () -> stub.calls().repliesTo(BOB).contains(1));
		SipService.incomingCall("<sip:01002@127.0.0.1:5060>");
		host.waitUntil("in call", 5000, () -> host.find("elapsedTime") != null);
		host.pump(2000);
		stub.calls().reply(BOB, 4);
		host.waitFor(MainActivity.class, 10000);
		host.pump(1000);
		stub.calls().call(BOB, "alice@stub.example", false);
		host.waitFor(CallVoipActivity.class, 10000);
		host.tap("dontTakeCallButton");
		host.waitFor(MainActivity.class, 10000);

		// the log: one row for bob; his page each call, the answered one with its duration
		host.waitUntil("the calls among the conversations", 5000, () -> host.find("conversation_list_talk_item_name") != null
				&& host.text("conversation_list_talk_item_name").equals("Call history"));
		host.tapInRow("Call history", "converContentLayout");
		host.waitFor(CallRecordActivity.class, 5000);
		String refused = host.top().getString(R.string.incall_reject_call_newest);
		assertEquals(Arrays.asList("Bob Li"), texts("crItemPersonNameTv"));
		host.tapRow("Bob Li");
		host.waitFor(PerCallRecordActivity.class, 5000);
		List<String> calls = texts("pCrItemLastMsgTv");
		assertEquals(2, calls.size());
		assertTrue(calls.get(0), calls.get(0).endsWith(refused));
		assertTrue(calls.get(1), calls.get(1).matches("\\[voip\\]\\s*00:0[2-5]"));

		// calling back from the log: bob is invited; alice gives up and the call joins the log
		host.pump(1000);
		callBackAndCancel(3);
		assertTrue(texts("pCrItemLastMsgTv").get(0).endsWith(host.top().getString(R.string.outcall_cancel_call_newest)));

		// Clear: bob's calls (no text chat with him) leave the log
		host.tap("pCrItemClearAllTv");
		host.waitUntil("the log cleared", 5000, () -> texts("pCrItemLastMsgTv").isEmpty());

		// a further call and a second Clear empty it again
		callBackAndCancel(1);
		host.tap("pCrItemClearAllTv");
		host.waitUntil("the log cleared again", 5000, () -> texts("pCrItemLastMsgTv").isEmpty());
		assertEquals(0, new com.ixvitro.bossmailQNew.database.CallRecordDB().getCountCallRecord());
	}

	/** From bob's call page: alice calls him, gives up once he is invited, and the log shows rows calls. */
	private void callBackAndCancel(int rows) {
		host.tap("voip_audio_btn");
		host.waitFor(CallVoipActivity.class, 10000);
		host.waitUntil("bob invited", 5000, () -> stub.calls().isInvited(BOB));
		host.tap("out_call_close_ctrl_ll");
		host.waitUntil("bob told of the cancel", 5000, () -> stub.calls().repliesTo(BOB).contains(3));
		host.waitFor(PerCallRecordActivity.class, 10000);
		host.waitUntil(rows + " calls in the log", 5000, () -> texts("pCrItemLastMsgTv").size() == rows);
	}

	/** The texts of the shown views named idName, top to bottom. */
	private List<String> texts(String idName) {
		List<String> found = new ArrayList<String>();
		collect(host.top().getWindow().getDecorView(),
				host.top().getResources().getIdentifier(idName, "id", host.top().getPackageName()), found);
		return found;
	}

	private static void collect(View v, int id, List<String> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id && v instanceof TextView) {
			found.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}
}
