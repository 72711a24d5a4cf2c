package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.MyMsgCardActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgEditActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 57: an account of an auto-register organisation changes its name through the web API. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class MyNameJobTest {
	private StubServers stub;

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void aNewNameShowsOnTheCardAndReachesTheServer() throws Exception {
		stub = StubServers.start(new java.io.File(StubServers.defaultDataFile().getParentFile(), "auto-register.properties"));
		stub.web();
		AppHost host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.logIn("alice", "alice123");
		host.tap("mainTabMore");
		host.tap("my_profile_layout");
		host.waitFor(MyMsgCardActivity.class, 5000);
		assertEquals("Alice Chen", host.text("my_msg_name"));
		host.tap("my_card_name");
		host.waitFor(MyMsgEditActivity.class, 5000);
		host.type("change_name_et", "Alice Chen-Wu");
		host.tap("common_titlebar_rightBtn");
		host.waitFor(MyMsgCardActivity.class, 10000);
		assertEquals("Alice Chen-Wu", host.text("my_msg_name"));
		assertEquals("Alice Chen-Wu", stub.me().profile(1001, "name"));
	}
}
