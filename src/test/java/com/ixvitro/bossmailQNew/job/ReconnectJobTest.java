/*
 * Checks that a lost server session is repaired. Alice logs in, the stub forgets every session,
 * and one heartbeat period of simulated time must bring her back to logged in on the stub. Each
 * test gets its own stub.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.service.AlarmReceiver;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Stay connected: heartbeat, and logging in again when the server lost the session (110). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ReconnectJobTest {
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
	public void serverThatLostTheSessionAnswers110AndTheHeartbeatLogsInAgain() {
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("logged in", 10000, () -> stub.isLoggedIn("alice@stub.example"));
		// This runs only after the login is confirmed on the stub. Otherwise the sessions could be
		// forgotten before the login arrived, and the final wait would prove nothing.
		stub.forgetSessions();
		assertFalse(stub.isLoggedIn("alice@stub.example"));
		// Moves simulated time forward by the alarm receiver's heartbeat period, so the reconnect
		// is driven by that interval instead of by real waiting.
		host.advance(AlarmReceiver.HEART_BEAT_TIME);
		host.waitUntil("logged in again", 15000, () -> stub.isLoggedIn("alice@stub.example"));
	}
}
