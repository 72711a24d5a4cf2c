/*
 * Bob creates Ops and Sales through the stub and invites Alice to both once her contacts have
 * loaded. Alice opens the verification list, waits for both invitations, then agrees to Ops and
 * rejects Sales from their rows. The test checks that the stub lists her in Ops only and that the
 * app's GroupCache holds Ops with state 1. It also checks that Sales' join requests are cleared
 * and that the row shows the declined text.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.CheckFriendActivity;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bob (played through the stub) invites Alice into two work groups; she joins one and declines the other. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "h2000dp")
public class GroupInviteJobTest {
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
	public void invitationsAreAcceptedOrDeclinedFromTheVerificationList() {
		long ops = stub.contacts().createGroup("bob@stub.example", "Ops");
		long sales = stub.contacts().createGroup("bob@stub.example", "Sales");
		host.logIn("alice@stub.example", "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount("bob@stub.example") != null);
		stub.contacts().inviteToGroup("bob@stub.example", ops, "alice@stub.example");
		stub.contacts().inviteToGroup("bob@stub.example", sales, "alice@stub.example");
		String verification = host.top().getString(R.string.check_friend_title);
		host.waitUntil("the verification row", 10000, () -> host.screen().contains(verification));
		host.tapText(verification);
		host.waitFor(CheckFriendActivity.class, 3000);
		host.waitUntil("both invitations", 5000, () -> host.screen().contains("Sales") && host.screen().contains("Ops"));

		// tapInRow picks the agree button inside the row holding "Ops", so the tap never reaches
		// Sales' buttons.
		host.tapInRow("Ops", "check_group_item_agree_btn");
		// Each entry groupsOf returns holds the group name, a colon and its member ids, so the
		// expected string ties Ops to its member list.
		host.waitUntil("Alice in Ops", 5000, () -> stub.contacts().groupsOf("alice@stub.example").contains("Ops:1002,1001"));
		host.waitUntil("Ops in the app", 5000, () -> GroupCache.getInstance().findGroupById(ops) != null
				&& GroupCache.getInstance().findGroupById(ops).state == 1);
		// Lets just over a second of clock time pass between the answer for Ops and the one for
		// Sales.
		host.pump(1100);
		host.tapInRow("Sales", "check_group_item_reject_btn");
		host.waitUntil("the answer at the server", 5000, () -> stub.contacts().joinRequests(sales).isEmpty());
		// After the rejection, Alice must still be in exactly one group at the stub, the Ops group
		// joined above.
		assertEquals(1, stub.contacts().groupsOf("alice@stub.example").size());
		String declined = host.top().getString(R.string.check_friend_had_rejected);
		host.waitUntil("the declined row", 5000, () -> host.screen().contains(declined));
	}
}
