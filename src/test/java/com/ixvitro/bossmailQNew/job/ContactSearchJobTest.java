/*
 * Checks the contacts search dialog. Alice opens the contacts tab with ContactsTaps helpers, then
 * opens the search, which shows as a dialog. Text is put straight into its field, and the results
 * are read from the dialog's decor view. Bob must be found and carol left out, and tapping bob
 * must open either a chat or his profile.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;

/** The contacts search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class ContactSearchJobTest {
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
	public void searchFindsColleagueByName() {
		openContactsTab(host, "alice@stub.example", "alice123");
		host.tap("refreshSearchBtn");
		host.pump(500);
		// The search opens as a Dialog, not an activity, so it is reached as the latest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.refreshSearchEt)).setText("bob");
		host.waitUntil("search result", 5000, () -> findText(d.getWindow().getDecorView(), "Bob Li") != null);
		// Carol's absence shows the list was filtered, not just shown in full.
		assertNull(findText(d.getWindow().getDecorView(), "Carol Wang"));
		tapView(host, findText(d.getWindow().getDecorView(), "Bob Li"));
		// Either screen is accepted as the result of tapping a search hit.
		host.waitUntil("chat or profile", 5000,
				() -> host.top() instanceof ChatActivity || host.top() instanceof PersonInfoActivity);
	}

}
