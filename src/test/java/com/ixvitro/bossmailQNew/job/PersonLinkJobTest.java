/*
 * Checks that a link opened from outside the app first leads to the login screen and then, once
 * alice signs in, to the linked person's profile. Each test gets its own stub server set, which is
 * started in setUp and stopped in tearDown.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import android.content.Intent;
import android.net.Uri;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A link to a person from outside the app (a scanned QR card) opens the profile after login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class PersonLinkJobTest {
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
	public void personLinkLogsInThenShowsThePerson() {
		host.open(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://qr.service.example/qr.php?type=0&account=bob%40stub.example")));
		host.waitFor(LoginActivity.class, 10000);
		host.type("userAccountEt", "alice@stub.example");
		host.type("userPwdEt", "alice123");
		host.tap("loginBtn");
		host.waitFor(PersonInfoActivity.class, 20000);
		assertEquals("Head Office>>Engineering", host.text("per_info_department")); // Bob's department
	}
}
