package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job of the conversation list's tip bar: it shows while the device has no network and goes when it is back; a message sent meanwhile arrives then. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ConnectionTipJobTest {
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

	/** The device's network goes down or up, and the system tells the apps so. */
	private void network(boolean up) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, up, up));
		AppHost.network(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.pump(500);
	}

	@Test
	public void tipBarShowsWhileTheNetworkIsLostAndGoesWhenItIsBack() {
		AppHost.network(true);
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("logged in", 10000, () -> stub.isLoggedIn("alice@stub.example"));
		assertNull(host.find("conversation_list_notifice"));

		network(false);
		host.waitUntil("the tip bar", 5000, () -> host.find("conversation_list_notifice") != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_close_notice_bar),
				host.text("converTipContentTv"));
		// what bob sends meanwhile reaches the phone only when its network is back
		stub.chat().sendText("bob@stub.example", "alice@stub.example", "sent while you were off");
		host.pump(3000);
		assertFalse(host.screen().contains("sent while you were off"));

		network(true);
		host.waitUntil("the tip bar gone", 5000, () -> host.find("conversation_list_notifice") == null);
		host.waitUntil("bob's message", 10000, () -> host.screen().contains("sent while you were off"));
	}
}
