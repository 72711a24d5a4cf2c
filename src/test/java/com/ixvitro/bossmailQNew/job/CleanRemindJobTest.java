/*
 * Checks the storage reminder. openStorageReminder starts the stubs, logs alice in and opens the
 * clean settings; each test must call it first, since it also sets the stub that tearDown stops.
 * The first test sets a threshold, leaves 3 MiB of pictures in alice's image folder and forces the
 * reminder check. It then checks the dialog text and the details screen. The second test enters a
 * threshold too large for the app and expects back to be refused with a toast.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.CleanPerFileActivity;
import com.ixvitro.bossmailQNew.activity.CleanSettingActivity;
import com.ixvitro.bossmailQNew.activity.CleanTraceActivity;
import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Kept files grow past the clean threshold the user set, and the app reminds them to clean. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class CleanRemindJobTest {
	private StubServers stub;

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The app's periodic (two-minute) check of the kept files comes round now. */
	private static void remindCheckComesRound() {
		// Interrupts each thread whose class name ends with CleanRemind$remindThread; the test
		// then relies on that interrupt ending the thread's wait early.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("CleanRemind$remindThread")) {
				t.interrupt();
			}
		}
	}

	/** The stubs start, alice logs in and opens the storage reminder settings. */
	private AppHost openStorageReminder() throws Exception {
		stub = StubServers.start();
		AppHost host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabMore");
		host.tap("secure_and_private_layout");
		host.tap("morecleaning_trace");
		host.waitFor(CleanTraceActivity.class, 5000);
		host.tap("cleanTrace_clean_setting");
		host.waitFor(CleanSettingActivity.class, 5000);
		return host;
	}

	@Test
	public void picturesOverTheThresholdBringTheCleanReminder() throws Exception {
		AppHost host = openStorageReminder();
		// A threshold of 1, which the later text checks expect to see back.
		host.type("clean_setting_filesizeEt", "1");
		host.tap("common_titlebar_leftBtn");
		host.waitFor(CleanTraceActivity.class, 5000);

		// received pictures pile up past 1 MB
		java.io.File pic = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				"BossMailQ/alice@stub.example/image/big.jpg");
		pic.getParentFile().mkdirs();
		// 3 * 1048576 = 3145728 zero bytes, three times the 1 MB threshold.
		java.nio.file.Files.write(pic.toPath(), new byte[3 * 1048576]);
		remindCheckComesRound();
		host.waitFor(SmallDialogActivity.class, 10000);
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The dialog text is tip01, then the threshold "1", then tip02.
		assertEquals(app.getString(R.string.clean_remind_tip01) + "1" + app.getString(R.string.clean_remind_tip02),
				host.text("clean_remind_dialogContent"));
		host.tap("clean_remind_dialogViewDetailBtn");
		host.waitFor(CleanPerFileActivity.class, 5000);
		// The details screen's picture line must start with the cur_has string followed by 1.
		assertTrue(host.text("clean_per_cleanPicTv").startsWith(app.getString(R.string.cur_has) + "1"));
	}

	@Test
	@Config(instrumentedPackages = "cleanremind.app2")
	public void aThresholdTooLargeForTheAppIsRefusedOnBack() throws Exception {
		AppHost host = openStorageReminder();
		// 99999999999 is larger than the largest int, 2147483647.
		host.type("clean_setting_filesizeEt", "99999999999");
		host.back();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clean_setting_sizeofzero_tip),
				ShadowToast.getTextOfLatestToast());
		// The refused back press leaves the settings screen on top.
		assertTrue(host.top() instanceof CleanSettingActivity);
	}
}
