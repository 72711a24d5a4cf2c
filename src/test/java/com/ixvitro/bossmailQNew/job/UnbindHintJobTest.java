/*
 * Checks that an account with no phone and no email bound is sent to the bind hint at its first
 * login. From there it moves on to the account page and the phone binding screen. Unlike the other
 * tests, the stub starts inside the test from another data file, so only stopping it is shared in
 * tearDown.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.BindTelOrEmailActivity;
import com.ixvitro.bossmailQNew.activity.GuideActivity;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.MyAccountActivity;
import com.ixvitro.bossmailQNew.activity.UnbindHintActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An account with neither a mobile nor an email bound is asked to bind one at its first login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class UnbindHintJobTest {
	private StubServers stub;

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void theFirstLoginOfAnAccountWithNothingBoundAsksToBindOne() throws Exception {
		// The alternative data file auto-register.properties is looked up in the same folder as
		// the default data file.
		stub = StubServers.start(new java.io.File(StubServers.defaultDataFile().getParentFile(), "auto-register.properties"));
		AppHost host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.launch();
		// The guide may or may not come first, so either screen is accepted, and the guide is
		// paged through only when it is on top.
		host.waitUntil("guide or login", 10000, () -> host.top() instanceof GuideActivity || host.top() instanceof LoginActivity);
		if (host.top() instanceof GuideActivity) {
			host.swipe("guidePages");
			host.swipe("guidePages");
			host.tap("image_page_3");
		}
		host.waitFor(LoginActivity.class, 10000);
		// The account is typed as the bare name carol, and the account page below must show that
		// same name.
		host.type("userAccountEt", "carol");
		host.type("userPwdEt", "carol123");
		host.tap("loginBtn");
		host.waitFor(UnbindHintActivity.class, 20000);
		host.tap("bindBtn");
		host.waitFor(MyAccountActivity.class, 5000);
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Both the phone and email rows show their not-set texts, and the phone binding screen's
		// button offers the next binding step.
		assertEquals(app.getString(R.string.telephone_not_setting), host.text("telephoneTv"));
		assertEquals(app.getString(R.string.email_not_setting), host.text("emailAccountTv"));
		assertEquals("carol", host.text("organAccountTv"));
		host.tap("telephoneLayout");
		host.waitFor(BindTelOrEmailActivity.class, 5000);
		assertEquals(app.getString(R.string.bind_tel_next), host.text("bindOrUnbindBtn"));
	}
}
