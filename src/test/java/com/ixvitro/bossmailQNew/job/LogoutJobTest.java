package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log out from the More tab, then pick the saved account from the login screen's drop-down; exit from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class LogoutJobTest {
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
	public void logoutFromMoreTabEndsTheSessionAndShowsLogin() {
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("logged in", 10000, () -> stub.isLoggedIn("alice@stub.example"));
		host.tap("mainTabMore");
		host.tap("logout_button");
		host.tap("customDialogConfirmBtn");
		host.waitFor(LoginActivity.class, 10000);
		// the saved account is picked again from the drop-down (a tap on its row)
		host.type("userAccountEt", "bob@stub.example");
		host.tap("loginDownIv");
		host.tapItem("Lv_login_account_Group", 0);
		assertEquals("alice@stub.example", host.text("userAccountEt"));
		host.waitUntil("logged out", 5000, () -> !stub.isLoggedIn("alice@stub.example"));
	}

	@Test
	@Config(instrumentedPackages = "logout.exit") // a sandbox of its own: the app keeps its session in statics
	public void exitFromTheMenuLogsOutAndEndsTheApp() {
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("logged in", 10000, () -> stub.isLoggedIn("alice@stub.example"));
		host.menu();
		host.tapText("Exit");
		// the app's end (System.exit) is caught here instead of ending the test's JVM
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			host.tap("customDialogConfirmBtn");
			host.pump(5000);
			fail("the app goes on");
		} catch (SecurityException ended) {
			assertFalse(stub.isLoggedIn("alice@stub.example"));
		} finally {
			System.setSecurityManager(null);
		}
	}
}
