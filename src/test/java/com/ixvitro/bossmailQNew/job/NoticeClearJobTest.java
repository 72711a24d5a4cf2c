/*
 * Checks that clearing a notice list opened from a conversation row removes its messages for good.
 * After the clear, a message the stub sends later shows in the reopened list and the cleared one
 * does not. The first test does this for the system message list, then for the OA message list.
 * The second clears a broadcast list and checks that a system message still opens. Each step runs
 * showRow to bring the conversation row on screen, taps it, then calls clearList, which empties
 * the open list and returns to the main screen.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ConverMessageListActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.OAMessageListActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Clearing the system message list (ConverMessageListActivity) and the OA message list, the removal
 * those screens offer: the cleared messages stay gone when the list opens again, newer ones show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class NoticeClearJobTest {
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
	public void clearedNoticeListsStayClearedAndShowNewOnes() {
		host.logIn("carol@stub.example", "carol123");
		showRow("Maintenance tonight");
		host.tapText("Maintenance tonight");
		host.waitFor(ConverMessageListActivity.class, 5000);
		clearList();
		// The new system message is created only after the clear, so the reopened list must show
		// it and not the cleared one.
		stub.notices().systemMessage("Backup finished", "All mailboxes are backed up.", "carol@stub.example");
		showRow("Backup finished");
		host.tapText("Backup finished");
		host.waitFor(ConverMessageListActivity.class, 5000);
		host.waitUntil("the new system message listed", 5000, () -> host.screen().contains("Backup finished"));
		assertFalse(host.screen().contains("Maintenance tonight"));
		host.back();

		showRow("Leave approved");
		host.tapText("Leave approved");
		host.waitFor(OAMessageListActivity.class, 5000);
		clearList();
		stub.notices().oaMessage("HR", "hr@stub.example", "HR Desk", "Expense paid", "Your claim is paid.",
				"carol@stub.example");
		showRow("Expense paid");
		host.tapText("Expense paid");
		host.waitFor(OAMessageListActivity.class, 5000);
		host.waitUntil("the new OA message listed", 5000, () -> host.screen().contains("Expense paid"));
		assertFalse(host.screen().contains("Leave approved"));
	}

	@Test
	@Config(instrumentedPackages = "noticeclear.broadcast")
	public void clearingBroadcastsLeavesSystemMessages() {
		host.logIn("carol@stub.example", "carol123");
		showRow("Maintenance tonight");
		stub.notices().sendBroadcast("bob@stub.example", "Team lunch at noon", "carol@stub.example");
		showRow("Team lunch at noon");
		host.tapText("Team lunch at noon");
		host.waitFor(ConverMessageListActivity.class, 5000);
		clearList();
		// After the broadcast list is cleared, the system message row must still be there and its
		// list must still hold the message.
		showRow("Maintenance tonight");
		host.tapText("Maintenance tonight");
		host.waitFor(ConverMessageListActivity.class, 5000);
		host.waitUntil("the system message listed", 5000, () -> host.screen().contains("Maintenance tonight"));
	}

	/** Clears the open list with its title bar's delete button and confirms; back to the conversations. */
	private void clearList() {
		host.tap("contactTabTitleRightIb");
		host.tap("customDialogConfirmBtn");
		// The empty-list layout must be visible right after confirming; the screen text serves as
		// the failure message.
		assertTrue(host.screen(), host.find("converNoItemLayout").isShown());
		host.back();
		host.waitFor(MainActivity.class, 5000);
	}

	/** Scrolls the conversation list, as a finger would, until a row shows the text. */
	private void showRow(String text) {
		// Each time waitUntil polls, up to 20 s, the whole scroll pass runs again, so a row that
		// arrives late is picked up on a later pass.
		host.waitUntil("\"" + text + "\"", 20000, () -> {
			ListView list = (ListView) host.find("conversation_list");
			// The loop selects each index in turn with 60 ms of pumping after each, and it stops
			// at the first index whose selection brings the text on screen.
			for (int i = 0; i < list.getCount() && !host.screen().contains(text); i++) {
				list.setSelection(i);
				host.pump(60);
			}
			return host.screen().contains(text);
		});
	}
}
