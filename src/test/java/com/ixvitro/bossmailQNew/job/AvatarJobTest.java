/*
 * Runs alice's avatar change end to end with real pixels. The camera request the app sends out is
 * answered by writing a red JPEG to the URI it asked for, then the picture is confirmed and the
 * stub records the upload. Alice then logs out and bob logs in; the test waits for the directory,
 * opens alice under Head Office and Sales, and checks that the head file saved for her equals the
 * stub's bytes and that her profile shows a mostly red picture. The stub starts inside the test,
 * after the network state is set, and stops in tearDown.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChooseHeadPicActivity;
import com.ixvitro.bossmailQNew.activity.ContactTabBootActivity;
import com.ixvitro.bossmailQNew.activity.ContactTransitionActivity;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgCardActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;

/** The avatar one account takes and uploads shows on another account's profile page of it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
// real pixels for the pictures: needs the JVM option --add-opens=java.base/java.io=ALL-UNNAMED
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AvatarJobTest {
	private StubServers stub;

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void aNewAvatarShowsOnAnotherAccountsProfileOfIt() throws Exception {
		// the phone is on Wi-Fi, where the app fetches others' avatars
		shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
						org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
								android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		stub = StubServers.start();
		AppHost host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabMore");
		host.tap("my_profile_layout");
		host.waitFor(MyMsgCardActivity.class, 5000);
		host.tap("my_card_head");
		host.tapText(host.top().getString(com.ixvitro.bossmailQNew.R.string.my_head_take_pic));
		// The camera intent the app sent outward names, in EXTRA_OUTPUT, the file it expects the
		// photo in.
		android.net.Uri out = host.external().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 200, 150);
		g.dispose();
		// ImageIO does not create folders, so the parent directories are made first; the 200 x 150
		// picture is solid red so its colour can be recognised at the end.
		new java.io.File(out.getPath()).getParentFile().mkdirs();
		javax.imageio.ImageIO.write(img, "jpg", new java.io.File(out.getPath()));
		// The answer carries no data, so the photo reaches the app only through the file written
		// above.
		host.answerExternal(android.app.Activity.RESULT_OK, null);
		host.waitFor(ChooseHeadPicActivity.class, 5000);
		host.tap("head_sure");
		host.waitFor(MyMsgCardActivity.class, 10000);
		// The stub holds the uploaded bytes under 1001, the same number that names the head file
		// read later.
		host.waitUntil("the avatar uploaded", 5000, () -> stub.me().avatar(1001, false) != null);
		host.back();

		// bob, logging in on the phone, opens alice's profile
		MainActivity alicesMain = host.waitFor(MainActivity.class, 5000);
		// Logging out goes through a confirm dialog; alice's MainActivity, kept above, lets the
		// later wait tell bob's new main screen from it.
		host.tap("logout_button");
		host.tap("customDialogConfirmBtn");
		host.waitFor(LoginActivity.class, 10000);
		host.type("userAccountEt", "bob@stub.example");
		host.type("userPwdEt", "bob123");
		host.tap("loginBtn");
		host.waitUntil("bob's main screen", 20000, () -> host.top() instanceof MainActivity && host.top() != alicesMain);
		host.waitUntil("the directory", 20000, () -> PersonCache.getPersonByAccount("alice@stub.example") != null);
		host.tap("mainTabContacts");
		host.waitFor(ContactTabBootActivity.class, 5000);
		// Back from ContactTabBootActivity returns to MainActivity, where the organisation rows
		// are tapped.
		host.back();
		host.waitFor(MainActivity.class, 2000);
		tapText(host, "Head Office");
		tapText(host, "Sales");
		// Others' avatars are saved under a folder of the logged-in account, here bob's, and named
		// by the person's number.
		java.io.File head = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "BossMailQ/bob@stub.example/head/1001.png");
		// The wait compares lengths so it ends once the whole file is written; the byte comparison
		// below then checks the content.
		host.waitUntil("alice's avatar fetched", 10000, () -> head.length() == stub.me().avatar(1001, false).length);
		assertArrayEquals(stub.me().avatar(1001, false), java.nio.file.Files.readAllBytes(head.toPath()));
		tapText(host, "Alice Chen");
		host.waitFor(ContactTransitionActivity.class, 3000);
		// her red picture, not the app's stock head
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) host
				.find("ctPersonPicIv")).getDrawable()).getBitmap();
		// The centre pixel must be strongly red (red above 200, green and blue below 60); the
		// margins allow for JPEG loss and scaling, and the assertion message shows the pixel in
		// hex.
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Integer.toHexString(px), android.graphics.Color.red(px) > 200 && android.graphics.Color.green(px) < 60
				&& android.graphics.Color.blue(px) < 60);
	}
}
