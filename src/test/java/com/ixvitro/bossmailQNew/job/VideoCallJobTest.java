package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.CallRecordActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.PerCallRecordActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.Engine;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.stub.StubServers;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Video call: alice's app, with bob played through the stub's call signalling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class VideoCallJobTest {
	private static final String BOB = "bob@stub.example";

	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		// alice's phone is on Wi-Fi (the app refuses video calls on 2G and asks first off Wi-Fi)
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
		CallRecord last = null;
		for (CallRecord r : new CallRecordDB().getVoipRecentchats(10)) {
			if (last == null || r.id > last.id) {
				last = r;
			}
		}
		return last;
	}

	/** Waits until the call screen shows the in-call timer at this many seconds or more. */
	private void waitForTimer(int seconds) {
		host.waitUntil("in call with the timer at " + seconds + " s", 8000, () -> host.find("toggleCameraTv") != null
				&& host.text("to_call_state_tv").matches("00:0[" + seconds + "-9]"));
	}

	@Test
	public void videoCallInAndOutRingsIsAnsweredRunsItsTimerAndEnds() {
		// bob calls: alice's screen rings, she answers, the FreeSWITCH brings bob's video call in
		stub.calls().call(BOB, "alice@stub.example", true);
		host.waitFor(CallVoipVideoActivity.class, 10000);
		assertEquals("Bob Li", host.text("to_call_name_tv"));
		// her tap comes in a message of the main thread, as a phone delivers it
		new Handler(Looper.getMainLooper()).post(() -> host.find("pickRelayout").performClick());
		host.waitUntil("bob told of the answer", 5000, () -> stub.calls().repliesTo(BOB).contains(1));
		NgnAVSession.receiveCall(Engine.getInstance().getSipService().getSipStack(), "sip:01002@127.0.0.1:5060",
				NgnMediaType.AudioVideo);
		waitForTimer(2);
		stub.calls().reply(BOB, 4);
		host.waitFor(MainActivity.class, 10000);
		CallRecord in = lastRecord();
		assertEquals(CallRecord.SINGLE_VOIP_VIDEO, in.type);
		assertFalse(in.isout);
		assertTrue(in.isanswer);
		assertTrue(in.endtime - in.starttime >= 2000);

		// alice calls bob back from her call log; bob's app takes it and her call goes through
		host.waitUntil("the call among the conversations", 5000, () -> host.find("conversation_list_talk_item_name") != null
				&& host.text("conversation_list_talk_item_name").equals("Call history"));
		host.tapInRow("Call history", "converContentLayout");
		host.waitFor(CallRecordActivity.class, 5000);
		host.tapRow("Bob Li");
		host.waitFor(PerCallRecordActivity.class, 5000);
		host.tap("voip_video_btn");
		host.waitFor(CallVoipVideoActivity.class, 10000);
		host.waitUntil("bob invited", 5000, () -> stub.calls().isInvited(BOB));
		assertEquals("Bob Li", host.text("to_call_name_tv"));
		host.pump(1000);
		stub.calls().reply(BOB, 1);
		waitForTimer(1);
		host.tap("endRelayout");
		host.waitUntil("bob told of the end", 5000, () -> stub.calls().repliesTo(BOB).contains(4));
		host.waitFor(PerCallRecordActivity.class, 10000);
		host.waitUntil("the call recorded", 5000, () -> lastRecord().id > in.id && lastRecord().state == 4);
		CallRecord out = lastRecord();
		assertEquals(CallRecord.SINGLE_VOIP_VIDEO, out.type);
		assertTrue(out.isout);
		assertTrue(out.isanswer);
	}
}
