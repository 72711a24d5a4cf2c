/*
 * Drives a forced logout end to end against stub servers. The app logs in and the stub forces the
 * session off. The app then shows a dialog with the reason and must not log itself back in. It
 * logs in again only after the user leaves the dialog and submits the password. Each test starts
 * fresh stub servers in setUp and stops them in tearDown.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.bossmailQNew.manage.LogoutManager;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Forced offline by the server, staying off, and logging in again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class KickedJobTest {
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
	public void forcedOfflineShowsTheReasonAndLeadsToLoginAgain() {
		host.logIn("alice@stub.example", "alice123");
		// Waits for the stub to see the session, so the forced logout acts on a live login.
		host.waitUntil("logged in", 10000, () -> stub.isLoggedIn("alice@stub.example"));
		stub.forceLogout("alice@stub.example", LogoutManager.FORCE_LOGOUT);
		host.waitFor(SmallDialogActivity.class, 10000);
		assertEquals(host.top().getString(R.string.logout_mobile_is_login), host.text("pop_noteTV"));
		// stays off (no login of its own after the 5 s reconnect delay) until the user logs in again
		host.pump(8000);
		assertFalse("logged in again by itself", stub.isLoggedIn("alice@stub.example"));
		host.tap("pop_exitBtnSureRelative");
		host.waitFor(LoginActivity.class, 10000);
		// Only the password is typed, so the login screen must still hold the account from the
		// first login for this to reach the main screen.
		host.type("userPwdEt", "alice123");
		host.tap("loginBtn");
		host.waitFor(MainActivity.class, 20000);
		host.waitUntil("logged in again", 10000, () -> stub.isLoggedIn("alice@stub.example"));
	}
}
