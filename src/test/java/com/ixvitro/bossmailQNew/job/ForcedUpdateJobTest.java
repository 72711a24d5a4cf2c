/*
 * Builds a temporary data directory holding a random 200000-byte package and a copy of the default
 * org data with three update keys appended. It starts the stub from that directory and makes the
 * stub require client version 19. The app is then launched and logged in as Alice, passing the
 * guide pages if they show. The test expects the forced-update dialog with the configured remark,
 * taps update now, and waits for an install intent. The file that intent names on external storage
 * must hold the package bytes exactly.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.content.Intent;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.GuideActivity;
import com.ixvitro.bossmailQNew.activity.LoginActivity;
import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server refuses a client older than it accepts; the app prompts a forced update to the
 * version the data file offers and downloads its package whole for the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ForcedUpdateJobTest {
	private StubServers stub;

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void aTooOldClientIsPromptedAForcedUpdateAndGetsThePackage() throws Exception {
		// the organisation's data file offers version 9.9 and names its package
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("stub-data");
		byte[] apk = new byte[200000];
		// A fixed seed of 3 gives the same package bytes on every run, and the same array is
		// compared with the downloaded file at the end.
		new java.util.Random(3).nextBytes(apk);
		java.nio.file.Files.write(dir.resolve("BossmailQ-9.9.apk"), apk);
		// The update keys follow a newline, so each starts its own line after the default file's
		// last line.
		java.nio.file.Files.write(dir.resolve("org.properties"), (new String(java.nio.file.Files.readAllBytes(
				StubServers.defaultDataFile().toPath()), "UTF-8") + "\nupdate.version=9.9\nupdate.remark=Required for the new servers"
				+ "\nupdate.package=BossmailQ-9.9.apk\n").getBytes("UTF-8"));
		stub = StubServers.start(dir.resolve("org.properties").toFile());
		stub.requireVersion(19);
		AppHost host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.launch();
		host.waitUntil("guide or login", 10000, () -> host.top() instanceof GuideActivity || host.top() instanceof LoginActivity);
		// The launch may open on the guide or go straight to login; on the guide, two swipes and a
		// tap on image_page_3 move on to login.
		if (host.top() instanceof GuideActivity) {
			host.swipe("guidePages");
			host.swipe("guidePages");
			host.tap("image_page_3");
		}
		host.waitFor(LoginActivity.class, 10000);
		host.type("userAccountEt", "alice@stub.example");
		host.type("userPwdEt", "alice123");
		host.tap("loginBtn");

		host.waitFor(SmallDialogActivity.class, 20000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_force_title), host.text("pop_titleTV"));
		assertEquals("Required for the new servers", host.text("pop_noteTV"));
		host.tap("pop_exitBtnSureRelative"); // "update now" of a forced update
		// A package-archive MIME type on host.external() is the sign that the installer was asked;
		// up to 20 seconds are allowed for the download.
		host.waitUntil("the installer asked", 20000, () -> host.external() != null
				&& "application/vnd.android.package-archive".equals(host.external().getType()));
		Intent install = host.external();
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The intent's data path begins with "/external/"; cutting those 10 characters leaves the
		// path under external storage, so "/external/x.apk" becomes "x.apk".
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				install.getData().getPath().substring("/external/".length()));
		assertArrayEquals(apk, java.nio.file.Files.readAllBytes(file.toPath()));
	}
}
