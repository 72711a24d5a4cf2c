/*
 * Each test logs a user in against a fresh stub and follows one kind of notice from its
 * conversation row to its list and detail screens, or, for broadcasts, through sending and
 * replying. It checks both the screen texts and what the stub recorded. Lookups go through
 * findText, which searches the top activity's visible views and scrolls the first list that has
 * rows not laid out. tapText and tapRow build taps on top of findText, and waitForText polls it.
 * setUp runs before every test, so each test starts with mounted storage, a new stub and a host
 * pointed at it.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AfficheDetailActivity;
import com.ixvitro.bossmailQNew.activity.AfficheListActivity;
import com.ixvitro.bossmailQNew.activity.BroadCastMesDetailActivity;
import com.ixvitro.bossmailQNew.activity.BroadCastMesReplyActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.ConverMessageListActivity;
import com.ixvitro.bossmailQNew.activity.MoreFunctionActivity;
import com.ixvitro.bossmailQNew.activity.OAMessageDetailActivity;
import com.ixvitro.bossmailQNew.activity.OAMessageListActivity;
import com.ixvitro.bossmailQNew.activity.ShowMailActivity;
import com.ixvitro.bossmailQNew.activity.SysMsgDetialActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Jobs of broadcasts, system messages, announcements, OA messages and mail notices. The system
 * message, OA message, announcement and mail notice for carol come from the stub's data file.
 * Each test runs its app as a fresh process: the app keeps its session in static fields, so every
 * test gets its own Robolectric sandbox (a distinct, otherwise unused instrumentedPackages entry).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class NoticeJobTest {
	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// the phone's storage is mounted and has room for downloads (Robolectric reports none otherwise)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs.registerStats takes the total, free and available block counts for the
		// path. Here that is 1 << 20 = 1,048,576 blocks in all, with 1 << 19 = 524,288 free and
		// available, on the external storage directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		stub = StubServers.start();
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	@Config(instrumentedPackages = "notice.app6")
	public void systemMessageShowsInTheSystemListAndOpens() {
		host.logIn("carol@stub.example", "carol123");
		waitForText("Maintenance tonight", 20000);
		tapText("Maintenance tonight");
		host.waitFor(ConverMessageListActivity.class, 5000);
		// The same text is tapped again, now as the message's row inside the system list, to open
		// its detail.
		tapText("Maintenance tonight");
		host.waitFor(SysMsgDetialActivity.class, 5000);
		assertEquals("Maintenance tonight", host.text("systemMegTheme"));
		assertEquals("The mail system is down from 22:00 to 23:00.", host.text("systemMsgDetail"));
	}

	@Test
	@Config(instrumentedPackages = "notice.app1")
	public void broadcastSentToTwoChosenPeopleArrivesAndTheirReplyComesBack() {
		host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabMore");
		host.tap("function_layout");
		host.waitFor(MoreFunctionActivity.class, 5000);
		host.tap("moreSendBroadcastLayout");
		host.waitFor(ChooseChatMemberActivity.class, 5000);
		// The picker takes clicks on each row's organItemContentLayout rather than on its text, so
		// tapRow is used. Each department is opened before its member's name is waited for and
		// tapped.
		tapRow("Head Office", "organItemContentLayout");
		waitForText("Carol Wang", 5000);
		tapRow("Carol Wang", "organItemContentLayout");
		tapRow("Engineering", "organItemContentLayout");
		waitForText("Bob Li", 5000);
		tapRow("Bob Li", "organItemContentLayout");
		host.tap("titlebar_choose_person_rightBtn");
		host.waitFor(BroadCastMesReplyActivity.class, 5000);
		// The reply screen is used only once its receivers field names Bob Li.
		host.waitUntil("receivers", 5000, () -> host.text("broadCastReplyReceiverEt").contains("Bob Li"));
		host.type("broadcastReplyContentEt", "Office closed on Friday");
		host.tap("common_titlebar_rightBtn");
		// Both chosen colleagues must hold the broadcast at the stub before the test goes on.
		host.waitUntil("the broadcast at bob and carol", 10000,
				() -> stub.notices().broadcastsOf("bob@stub.example").contains("Office closed on Friday")
						&& stub.notices().broadcastsOf("carol@stub.example").contains("Office closed on Friday"));

		host.back();
		host.tap("mainTabConver");
		// Bob's answer to alice is sent by the stub while the conversation tab is open, and
		// waitForText looks for its row there.
		stub.notices().sendBroadcast("bob@stub.example", "Noted, thanks", "alice@stub.example");
		waitForText("Noted, thanks", 10000);
	}

	@Test
	@Config(instrumentedPackages = "notice.app2")
	public void broadcastFromAColleagueOpensFromItsListAndIsAnswered() {
		host.logIn("alice@stub.example", "alice123");
		// The broadcast goes to alice and carol. Alice opens it from its row, then its list, then
		// its detail. She answers with the title bar's right button twice: once to open the reply
		// screen and once to send.
		stub.notices().sendBroadcast("bob@stub.example", "Team lunch at noon", "alice@stub.example", "carol@stub.example");
		waitForText("Team lunch at noon", 10000);
		tapText("Team lunch at noon");
		host.waitFor(ConverMessageListActivity.class, 5000);
		tapText("Team lunch at noon");
		host.waitFor(BroadCastMesDetailActivity.class, 5000);
		assertEquals("Team lunch at noon", host.text("broadcastMesDetail"));
		host.tap("common_titlebar_rightBtn");
		host.waitFor(BroadCastMesReplyActivity.class, 5000);
		host.type("broadcastReplyContentEt", "I will come");
		host.tap("common_titlebar_rightBtn");
		host.waitUntil("the reply at bob", 10000,
				() -> stub.notices().broadcastsOf("bob@stub.example").contains("I will come"));
	}

	@Test
	@Config(instrumentedPackages = "notice.app3")
	public void announcementOpensDownloadsItsAttachmentsAndSendsReadAndReceipt() {
		host.logIn("carol@stub.example", "carol123");
		waitForText("Quarterly plan", 20000);
		tapText("Quarterly plan");
		host.waitFor(AfficheListActivity.class, 5000);
		// The announcement's list row is tapped through its itemTotalView, and the detail must
		// show the title and sender from the data file.
		tapRow("Quarterly plan", "itemTotalView");
		host.waitFor(AfficheDetailActivity.class, 5000);
		assertEquals("Quarterly plan", host.text("affiche_title_tv"));
		assertEquals("Bob Li", host.text("affiche_sender_tv"));
		// Opening the detail must, without any tap, report carol as a reader of announcement 1 and
		// download 7002. The download of 7001 happens only after the download button is tapped,
		// and the button then reads the affiche_attach_open string.
		host.waitUntil("the read at the stub", 10000,
				() -> stub.notices().readersOf(1).contains("carol@stub.example"));
		host.waitUntil("the picture downloaded", 10000, () -> stub.notices().downloads().contains(7002L));

		assertTrue(host.text("affiche_attach_name_tv").contains("plan.txt"));
		host.tap("affiche_attach_download_btn");
		host.waitUntil("the file downloaded", 10000, () -> stub.notices().downloads().contains(7001L)
				&& host.text("affiche_attach_download_btn").equals(host.top().getString(R.string.affiche_attach_open)));

		// the user reads a moment before confirming (the client numbers its requests by the second,
		// so a receipt sent in the same second as the read would share the read's id)
		host.pump(1100);
		host.tap("contactTabTitleRightIb");
		// The confirm dialog is reached through ShadowDialog.getLatestDialog, and clicking its
		// confirm button is what must bring carol's receipt to the stub.
		ShadowDialog.getLatestDialog().findViewById(R.id.customDialogConfirmBtn).performClick();
		host.waitUntil("the receipt at the stub", 10000,
				() -> stub.notices().receiptsOf(1).contains("carol@stub.example"));
		// After a receipt is sent, the title bar button stays disabled.
		host.waitUntil("the receipt button done", 5000, () -> !host.find("contactTabTitleRightIb").isEnabled());
	}

	@Test
	@Config(instrumentedPackages = "notice.app4")
	public void oaMessageShowsInTheOAListAndOpens() {
		host.logIn("carol@stub.example", "carol123");
		waitForText("Leave approved", 20000);
		tapText("Leave approved");
		host.waitFor(OAMessageListActivity.class, 5000);
		tapText("Leave approved");
		host.waitFor(OAMessageDetailActivity.class, 5000);
		assertEquals("Leave approved", host.text("oamsg_subject"));
		assertTrue(host.text("oamsg_sender").contains("HR Desk"));
	}

	@Test
	@Config(instrumentedPackages = "notice.app5")
	public void newMailNoticeShowsAsTheMailRowAndOpensTheMailScreen() {
		host.logIn("carol@stub.example", "carol123");
		// The mail row reads sender:subject. Tapping it must start ShowMailActivity with INBOX and
		// the message's xmid from the data file as intent extras.
		waitForText("bob@stub.example:Budget review", 20000);
		tapText("bob@stub.example:Budget review");
		ShowMailActivity mail = host.waitFor(ShowMailActivity.class, 5000);
		assertEquals("INBOX", mail.getIntent().getStringExtra("mail_folder_name"));
		assertEquals("1001.2002.0.1700000000.1.1", mail.getIntent().getStringExtra("mail_xmid"));
	}

	// ---------------------------------------------------------------- helpers

	private void waitForText(String text, long ms) {
		// Polls findText until the text shows or ms run out. An AssertionError from the wait is
		// rethrown with the current screen text appended, so the failure shows what was on screen.
		try {
			host.waitUntil("\"" + text + "\"", ms, () -> findText(text) != null);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " on\n" + host.screen());
		}
	}

	/** Taps the row or view showing this text, as a finger on it would. */
	private void tapText(String text) {
		View v = findText(text);
		assertNotNull("no \"" + text + "\" shown on\n" + host.screen(), v);
		View child = v;
		// Climbs from the text view through its parents until one is clickable or has a click
		// listener. child trails one step behind v, so when v turns out to be an AdapterView,
		// child is the row inside it, and the tap becomes performItemClick at that row's position
		// and item id. If neither is met, the climb stops at the topmost View and that view is
		// clicked.
		while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) {
			child = v;
			v = (View) v.getParent();
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				int pos = list.getPositionForView(child);
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
				host.pump(100);
				return;
			}
		}
		v.performClick();
		host.pump(100);
	}

	/** Taps the view with this id name in the list row that shows the text (the row's touch area). */
	private void tapRow(String text, String idName) {
		View v = findText(text);
		assertNotNull("no \"" + text + "\" shown on\n" + host.screen(), v);
		// The text must sit inside an AdapterView row; v ends as the row itself, directly under
		// the list.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		// The id is looked up by name at run time in the app's package, and v.findViewById
		// searches only this row, so the same id in other rows is not hit.
		int id = v.getResources().getIdentifier(idName, "id", v.getContext().getPackageName());
		v.findViewById(id).performClick();
		host.pump(100);
	}

	/** The view showing this text; rows of a list below its visible part are scrolled to, as a finger would. */
	private View findText(String text) {
		// With no activity on top there is nothing to search, and waitForText simply polls again.
		if (host.top() == null) {
			return null;
		}
		View root = host.top().getWindow().getDecorView();
		View v = findText(root, text);
		if (v == null) {
			// This runs only when the text is not on screen. The first visible list with more
			// items than laid-out children is scrolled by selecting each index with 60 ms of
			// pumping, and the search runs again after every step. A list of 30 items with 8
			// children showing is scrolled at most 30 times. A list whose items all fit is never
			// returned by findList, so it is never scrolled.
			ListView list = findList(root);
			for (int i = 0; list != null && v == null && i < list.getCount(); i++) {
				list.setSelection(i);
				host.pump(60);
				v = findText(root, text);
			}
		}
		return v;
	}

	private static ListView findList(View v) {
		// A view that is not VISIBLE, whether INVISIBLE or GONE, hides its whole subtree from the
		// search.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// getCount() > getChildCount() marks a list with rows not laid out; in depth-first order
		// the first such visible list wins.
		if (v instanceof ListView && ((ListView) v).getCount() > ((ListView) v).getChildCount()) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView found = findList(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
