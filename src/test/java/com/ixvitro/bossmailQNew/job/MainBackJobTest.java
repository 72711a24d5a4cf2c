package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The back key on the main screen: the tab shown takes it, the app goes to the background and stays logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class MainBackJobTest {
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
	public void backAfterSwitchingTabsKeepsTheMainScreen() {
		MainActivity main = host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabMore");
		host.tap("mainTabConver");
		// the focus on the tab bar (a keyboard's arrow keys), so the key comes to the main screen itself
		host.find("mainTabFeed").requestFocus();
		host.back();
		host.pump(500);
		assertFalse("the tab shown sent the app to the background", ZzyUtil.isClientRunTop(main));
		assertFalse(main.isFinishing());
		assertSame(main, host.top());
		assertTrue(stub.isLoggedIn("alice@stub.example"));
	}
}
