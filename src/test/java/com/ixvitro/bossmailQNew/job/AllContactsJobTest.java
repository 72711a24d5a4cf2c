/*
 * Drives the app's A-Z contacts screen against StubServers. Each test logs alice in, opens the
 * contacts tab, taps All contacts and waits for AllContactsActivity before reading the list. The
 * first test collects the rows with their letter headers, pulls to refresh and opens a person. The
 * second, on a short screen, touches the letter bar and checks which row is on top. ContactsTaps
 * supplies openContactsTab, tapText and findText, and the stub is started before and stopped after
 * every test.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.AllContactsActivity;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ContactTransitionActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.ixvitro.bossmailQNew.job.ContactsTaps.*;

/** All contacts A-Z. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class AllContactsJobTest {
	private StubServers stub;
	private AppHost host;

	/**
	 * Each test gets a fresh stub and host, and pointAt comes before any login so the app talks to
	 * this test's stub.
	 */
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
	public void allContactsListsEveryoneUnderTheirInitial() {
		openContactsTab(host, "alice@stub.example", "alice123");
		tapText(host, "All contacts");
		host.waitFor(AllContactsActivity.class, 3000);
		host.waitUntil("rows", 5000, () -> findText(host.top().getWindow().getDecorView(), "Erin Sun") != null);
		ViewGroup list = (ViewGroup) host.find("allPersonLv");
		StringBuilder rows = new StringBuilder();
		collect(list, rows);
		assertEquals("A Alice Chen|B Bob Li|C Carol Wang|E Erin Sun|", rows.toString());
		// The toast count taken before the pull lets the wait below ignore any toast shown earlier
		// in the test.
		int toasts = ShadowToast.shownToastCount();
		// Four points running down the list from y 50 to 600 make a downward drag, the pull that
		// starts a refresh.
		host.draw("allPersonLv", new float[][] { { 100, 50 }, { 100, 200 }, { 100, 400 }, { 100, 600 } });
		host.waitUntil("the first pull refreshes", 5000, () -> ShadowToast.shownToastCount() > toasts
				&& "Refreshed".equals(ShadowToast.getTextOfLatestToast()));
		tapText(host, "Bob Li");
		host.waitUntil("chat or profile", 5000,
				() -> host.top() instanceof ChatActivity || host.top() instanceof PersonInfoActivity
						|| host.top() instanceof ContactTransitionActivity);
	}

	/** On a screen shorter than the list, each letter of the bar brings its first person to the top. */
	@Test
	@Config(qualifiers = "h470dp", instrumentedPackages = "contacts.app2")
	public void letterBarMovesTheListToEachLetter() {
		// At h470dp the list is taller than the screen, so the bar has to scroll it; the separate
		// instrumentedPackages value gives this test a sandbox of its own.
		openContactsTab(host, "alice@stub.example", "alice123");
		tapText(host, "All contacts");
		host.waitFor(AllContactsActivity.class, 3000);
		host.waitUntil("rows", 5000, () -> findText(host.top().getWindow().getDecorView(), "Alice Chen") != null);
		android.widget.AbsListView list = (android.widget.AbsListView) host.find("allPersonLv");
		touchLetter("B");
		assertEquals("Bob Li", firstName(list));
		host.advance(2000); // the letter tip hides
		touchLetter("A");
		assertEquals("Alice Chen", firstName(list));
	}

	/** A finger on the letter's slot of the bar (A-Z and #, top to bottom). */
	private void touchLetter(String letter) {
		int[] b = host.bounds("rightCharacterListView");
		// Each of the 27 characters gets an equal slot of the height b[3] - b[1], and the finger
		// goes to the slot's middle: for B (index 1) on a bar 540 px tall, y = 1.5 * 540 / 27 =
		// 30.
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * (b[3] - b[1]) / 27;
		host.draw("rightCharacterListView", new float[][] { { 5, y } });
	}

	private static String firstName(android.widget.AbsListView list) {
		// Child 0 is the topmost row the list has laid out, so after a letter jump it is the row
		// scrolled to the top.
		return ((TextView) list.getChildAt(0).findViewById(R.id.apItemNameTv)).getText().toString();
	}

	/** Name rows of the A-Z list with the letter shown above each: "A Alice Chen|...". */
	private static void collect(View v, StringBuilder sb) {
		// A name view is matched before any visibility check; its row is found by climbing parents
		// until one holds the letter header, and the header is written only when shown, so each
		// letter appears once, before its first name.
		if (v.getId() == R.id.apItemNameTv) {
			View row = (View) v.getParent();
			while (row.findViewById(R.id.apItemWordTitleTv) == null) {
				row = (View) row.getParent();
			}
			TextView letter = (TextView) row.findViewById(R.id.apItemWordTitleTv);
			sb.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
					.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			// Hidden groups and everything below them are skipped.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

}
