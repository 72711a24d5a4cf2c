package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChooseHeadPicActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgCardActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgEditActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs of "Me" (main tab 4): my card, binding, notice settings, security, gesture lock, PC login, QR codes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class MeJobTest {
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

	private void openMe() {
		host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabMore");
		host.waitUntil("more tab", 5000, () -> host.find("my_profile_layout") != null);
	}

	/** A picture as a camera app would write it. */
	private static void writePicture(java.io.File f) throws java.io.IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 150; y++) {
			for (int x = 0; x < 200; x++) {
				img.setRGB(x, y, (x * 255 / 200) << 16 | (y * 255 / 150) << 8);
			}
		}
		f.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(img, "jpg", f);
	}

	@Test
	public void myCardEditedPositionAndNewAvatarReachTheServer() throws Exception {
		openMe();
		host.tap("my_profile_layout");
		host.waitFor(MyMsgCardActivity.class, 5000);
		host.tap("my_card_position");
		host.waitFor(MyMsgEditActivity.class, 5000);
		host.type("change_position_et", "Head of Sales");
		host.tap("common_titlebar_rightBtn");
		host.waitFor(MyMsgCardActivity.class, 10000);
		host.waitUntil("the server's card", 5000, () -> host.text("my_msg_position").equals("Head of Sales"));
		assertEquals("Head of Sales", stub.me().profile(1001, "post"));

		// a new avatar: taken with the camera app, cropped and uploaded
		host.tap("my_card_head");
		host.tapText("My head take pic");
		android.net.Uri out = host.external().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		writePicture(new java.io.File(out.getPath()));
		host.answerExternal(android.app.Activity.RESULT_OK, null);
		host.waitFor(ChooseHeadPicActivity.class, 5000);
		host.tap("head_sure");
		host.waitFor(MyMsgCardActivity.class, 10000);
		assertNotNull(stub.me().avatar(1001, false));
		assertNotNull(stub.me().avatar(1001, true));
		assertEquals("10000", stub.me().profile(1001, "avatar"));
	}
}
