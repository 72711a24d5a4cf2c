/*
 * Carol's app gets a second OA message through the stub, besides the one from the data file. It
 * opens the message manager's OA screen, checks one message in edit mode and deletes it. The
 * deletion must hold when the screen is reopened. The OA row on the conversation tab must then
 * show the remaining message's text, which oaRowText reads straight from the list adapter.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.MessageManagerActivity;
import com.ixvitro.bossmailQNew.activity.OAMsgManagerActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The message manager's OA screen: the checked OA message is deleted, the other stays, and the OA conversation row reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class OAManagerJobTest {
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
	public void checkedOAMessageIsDeleted() {
		host.logIn("carol@stub.example", "carol123");
		stub.notices().oaMessage("HR", "hr@stub.example", "HR Desk", "Expense paid", "Your claim is paid.",
				"carol@stub.example");
		host.tap("mainTabMore");
		host.tap("Message_manager_layout");
		host.waitFor(MessageManagerActivity.class, 5000);
		host.tap("oa_chat_msg_layout");
		host.waitFor(OAMsgManagerActivity.class, 5000);
		host.waitUntil("both OA messages listed", 10000,
				() -> host.screen().contains("Leave approved") && host.screen().contains("Expense paid"));
		// Edit mode comes first. tapInRow then hits the manager_chat_totle_layout of the row
		// showing "Expense paid", which marks that row before delete and confirm.
		host.tap("manager_edit");
		host.tapInRow("Expense paid", "manager_chat_totle_layout");
		host.tap("manager_delete");
		host.tap("customDialogConfirmBtn");
		host.waitUntil("the checked one gone", 5000, () -> !host.screen().contains("Expense paid"));
		assertTrue(host.screen().contains("Leave approved"));

		// Leaving and reopening the OA screen checks that the deletion was stored, not only
		// dropped from the open list.
		host.back();
		host.tap("oa_chat_msg_layout");
		host.waitFor(OAMsgManagerActivity.class, 5000);
		host.waitUntil("the other listed", 5000, () -> host.screen().contains("Leave approved"));
		assertFalse(host.screen().contains("Expense paid"));

		// the OA conversation row reads the OA message left, not the deleted one
		host.back();
		// The two backs leave the OA screen and the message manager for the main screen.
		host.back();
		host.tap("mainTabConver");
		assertEquals("Leave approved", oaRowText());
	}

	/** The text of the conversation list's OA row (the list may hold more rows than it shows). */
	private String oaRowText() {
		// getView with a null convertView builds every row afresh, so rows beyond the visible ones
		// are read too. The OA row is the one whose name text is exactly "OA messages", and null
		// comes back when no row has it.
		ListView list = (ListView) host.find("conversation_list");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("OA messages".equals(((TextView) row.findViewById(R.id.conversation_list_talk_item_name)).getText().toString())) {
				return ((TextView) row.findViewById(R.id.conversation_list_talk_item_message)).getText().toString();
			}
		}
		return null;
	}
}
