/*
 * Checks that a location message pushed by the stub to the logged-in account appears in the
 * conversation list and in the chat, and that tapping it opens the map screen with the sent
 * coordinates in its intent.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.assertEquals;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.LocationActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A position someone sent shows in the chat and opens on its map screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class LocationJobTest {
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
	public void openAReceivedPosition() {
		host.logIn("alice@stub.example", "alice123");
		// The stub takes the longitude before the latitude: 118.19 here comes back as the
		// LONTITUDE extra and 24.496 as LATITUDE.
		stub.extras().sendLocation("bob@stub.example", "alice@stub.example", "118.19", "24.496", "16", "Harbour Road 1");
		host.waitUntil("bob's chat listed", 10000, () -> host.screen().contains("Bob Li"));
		host.tapInRow("Bob Li", "converContentLayout");
		host.waitFor(ChatActivity.class, 5000);
		host.waitUntil("the position shown", 5000, () -> host.screen().contains("Harbour Road 1"));
		host.tapInRow("Harbour Road 1", "chatContentLayout");
		LocationActivity map = host.waitFor(LocationActivity.class, 5000);
		// The 1e-9 tolerance absorbs only rounding from the text-to-double conversion, so a
		// swapped pair or a default of 0 fails.
		assertEquals(24.496, map.getIntent().getDoubleExtra(LocationActivity.LATITUDE, 0), 1e-9);
		assertEquals(118.19, map.getIntent().getDoubleExtra(LocationActivity.LONTITUDE, 0), 1e-9);
	}
}
