/*
 * Walks from a fresh launch through the guide pages to the login screen's options, changes the
 * server address through the edit screen and then restores the default. After each step it checks
 * both the label shown and the value stored in the ServerSetting singleton.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.activity.EditServerAddActivity;
import com.ixvitro.bossmailQNew.activity.GuideActivity;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.MoreOptionsActivity;
import com.ixvitro.bossmailQNew.data.ServerSetting;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Login-screen options: the server address, and restoring the default. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class LoginOptionsJobTest {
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
	public void serverAddressIsChangedAndRestoredToTheDefault() {
		host.launch();
		host.waitFor(GuideActivity.class, 10000);
		// Two swipes reach the third guide page, whose image leads on to the login screen.
		host.swipe("guidePages");
		host.swipe("guidePages");
		host.tap("image_page_3");
		host.waitFor(LoginActivity.class, 10000);
		host.tap("loginSetBtn");
		host.waitFor(MoreOptionsActivity.class, 5000);
		assertEquals("127.0.0.1", host.text("serverAddTv"));
		host.tap("serverAddLayout");
		host.waitFor(EditServerAddActivity.class, 5000);
		host.type("editInputEt", "localhost");
		host.tap("common_titlebar_rightBtn");
		host.waitFor(MoreOptionsActivity.class, 5000);
		assertEquals("localhost", host.text("serverAddTv"));
		// The stored setting is checked as well as the label, so a screen that only redraws its
		// text would fail.
		assertEquals("localhost", ServerSetting.getInstance().getServerAdd(""));
		host.tap("recoverServerSettingLayout");
		host.tap("customDialogConfirmBtn");
		// The default is not named: the test only requires that it differs from the typed address
		// and matches the stored setting.
		assertNotEquals("localhost", host.text("serverAddTv"));
		assertEquals(host.text("serverAddTv"), ServerSetting.getInstance().getServerAdd(""));
	}
}
