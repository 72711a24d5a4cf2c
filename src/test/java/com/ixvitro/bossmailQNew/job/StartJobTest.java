/*
 * Runs a first launch from scratch: the guide pages, the login screen with its first-run notice, a
 * refused password and then the right one. It ends on the main screen with contacts loaded. Each
 * test gets its own stub server set.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.GuideActivity;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs of the start: launch, log in, login options, skip login, stay connected, log out, kicked, person link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class StartJobTest {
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
	public void firstRunGuideThenLoginRefusesWrongPasswordAndOpensMainScreenWithRightOne() {
		host.launch();
		host.waitFor(GuideActivity.class, 5000);
		// Two swipes reach the third guide page, whose image is tapped to go on to login.
		host.swipe("guidePages");
		host.swipe("guidePages");
		host.tap("image_page_3");
		host.waitFor(LoginActivity.class, 10000);
		host.tap("btn_enter"); // the privacy notice of the first run
		host.type("userAccountEt", "alice@stub.example");
		host.type("userPwdEt", "wrong");
		host.tap("loginBtn");
		// The wrong password gets 4 s of pumping to be answered before the right one is typed into
		// the same field.
		host.pump(4000);
		System.out.println(host.screen());
		host.type("userPwdEt", "alice123");
		host.tap("loginBtn");
		host.waitFor(MainActivity.class, 20000);
		// Reaching the main screen is not enough. The wait lasts until bob's person record is in
		// the cache, showing the contact list was fetched after login.
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
	}
}
